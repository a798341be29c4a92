/*
 * Stores a user record in Realm, holding account, contact, dentist-link and brushing-profile
 * fields plus a list of brushing sessions. Fields are read and written through the realmGet$ and
 * realmSet$ pairs of the Realm proxy interface. The helper methods call those getters rather than
 * the fields, so a proxy subclass that overrides them supplies the stored values. The helpers
 * derive a display name, the user type, handedness and whether child authorization is needed.
 */
package com.velvemex.brushlink.api.entities;

import com.velvemex.brushlink.api.enums.BrushingHand;
import com.velvemex.brushlink.api.enums.UserType;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.com_velvemex_brushlink_api_entities_UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class User implements RealmModel, com_velvemex_brushlink_api_entities_UserRealmProxyInterface {
    /**
     * Realm treats id as the primary key, so two stored users cannot share a value.
     */
    @PrimaryKey
    public int id;

    public String firstName;
    public String lastName;
    public String email;
    public String gender;
    public String address;
    public String phone;
    public Date lastVisit;
    public int points;
    public String brushlinkNumber;
    public Date createdAt;
    public Date updatedAt;
    public String dentistChangeToken;
    public Date dentistChangeTokenLastGenerated;
    public String avatarUri;
    /**
     * userType, brushingHand and the other Integer fields may be null, which the helper methods
     * treat as no match. Primitive fields such as points and isInternalTester default to 0 and
     * false instead.
     */
    public Integer userType;
    public Integer associateId;
    public Integer principalId;
    public Integer yearOfBirth;
    public Integer brushingHand;
    public Integer brushType;
    public Integer startBrushPosition;
    public boolean isInternalTester;

    public boolean isProfileSetupCompleted;

    public RealmList<BrushingSession> brushingSessions;

    /**
     * When the instance is a Realm proxy, its object context is injected at construction so the
     * accessors work from the first call; a plain new User() skips this step and keeps values in
     * its own fields.
     */
    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Follows the same rule as LocalUserProfile.getFullName: one space only when both names are
     * non-empty, the single non-empty name otherwise, and an empty string, never null, when both
     * are missing.
     */
    public String getFullName() {
        if (realmGet$firstName() != null && !realmGet$firstName().isEmpty() && realmGet$lastName() != null && !realmGet$lastName().isEmpty())
            return realmGet$firstName() + " " + realmGet$lastName();
        else if (realmGet$firstName() != null && !realmGet$firstName().isEmpty())
            return realmGet$firstName();
        else if (realmGet$lastName() != null && !realmGet$lastName().isEmpty())
            return realmGet$lastName();
        else
            return "";
    }

    public boolean isDentalUser() {
        // The null check comes first, so a missing userType gives false here, and a missing
        // brushingHand gives false in isRightHanded.
        return realmGet$userType() != null && realmGet$userType() == UserType.DENTAL;
    }

    public boolean isInsuranceUser() {
        return realmGet$userType() != null && realmGet$userType() == UserType.INSURANCE;
    }

    public boolean isRightHanded() {
        return realmGet$brushingHand() != null && realmGet$brushingHand() == BrushingHand.RIGHT;
    }

    /**
     * A null yearOfBirth gives false. Otherwise ChronoUnit.YEARS counts the years from today in
     * the year of birth to today, and a count under 18 gives true.
     */
    public boolean isChildAuthorizationRequired() {
        // For example, with yearOfBirth fourteen years before the current year, the two dates are
        // exactly fourteen years apart and the result is true. At eighteen years apart it is
        // false, and a year of birth in the future gives a negative count, which is also true.
        return realmGet$yearOfBirth() != null && ChronoUnit.YEARS.between(LocalDate.now().withYear(realmGet$yearOfBirth().intValue()), LocalDate.now()) < 18L;
    }

    /**
     * On a plain instance each getter below just returns its field; callers should use them
     * instead of the fields, because only the getters can be overridden.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public Integer realmGet$associateId() {
        return associateId;
    }

    @Override
    public String realmGet$avatarUri() {
        return avatarUri;
    }

    @Override
    public Integer realmGet$brushType() {
        return brushType;
    }

    @Override
    public Integer realmGet$brushingHand() {
        return brushingHand;
    }

    /**
     * Returns the raw RealmList type that the interface declares, so callers must cast its
     * elements to BrushingSession.
     */
    @Override
    public RealmList realmGet$brushingSessions() {
        return brushingSessions;
    }

    @Override
    public String realmGet$brushlinkNumber() {
        return brushlinkNumber;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$dentistChangeToken() {
        return dentistChangeToken;
    }

    @Override
    public Date realmGet$dentistChangeTokenLastGenerated() {
        return dentistChangeTokenLastGenerated;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isInternalTester() {
        return isInternalTester;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public Date realmGet$lastVisit() {
        return lastVisit;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public int realmGet$points() {
        return points;
    }

    @Override
    public Integer realmGet$principalId() {
        return principalId;
    }

    @Override
    public Integer realmGet$startBrushPosition() {
        return startBrushPosition;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public Integer realmGet$userType() {
        return userType;
    }

    @Override
    public Integer realmGet$yearOfBirth() {
        return yearOfBirth;
    }

    /**
     * On a plain instance each setter below only assigns its field; none of them validates or
     * copies its argument.
     */
    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$associateId(Integer associateId) {
        this.associateId = associateId;
    }

    @Override
    public void realmSet$avatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    @Override
    public void realmSet$brushType(Integer brushType) {
        this.brushType = brushType;
    }

    @Override
    public void realmSet$brushingHand(Integer brushingHand) {
        this.brushingHand = brushingHand;
    }

    @Override
    public void realmSet$brushingSessions(RealmList brushingSessions) {
        this.brushingSessions = brushingSessions;
    }

    @Override
    public void realmSet$brushlinkNumber(String brushlinkNumber) {
        this.brushlinkNumber = brushlinkNumber;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$dentistChangeToken(String dentistChangeToken) {
        this.dentistChangeToken = dentistChangeToken;
    }

    @Override
    public void realmSet$dentistChangeTokenLastGenerated(Date dentistChangeTokenLastGenerated) {
        this.dentistChangeTokenLastGenerated = dentistChangeTokenLastGenerated;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    /**
     * Sets the primary key field; on a plain instance this is a bare assignment with no uniqueness
     * check.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isInternalTester(boolean isInternalTester) {
        this.isInternalTester = isInternalTester;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$lastVisit(Date lastVisit) {
        this.lastVisit = lastVisit;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$points(int points) {
        this.points = points;
    }

    @Override
    public void realmSet$principalId(Integer principalId) {
        this.principalId = principalId;
    }

    @Override
    public void realmSet$startBrushPosition(Integer startBrushPosition) {
        this.startBrushPosition = startBrushPosition;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userType(Integer userType) {
        this.userType = userType;
    }

    /**
     * yearOfBirth feeds isChildAuthorizationRequired and the LocalUserProfile copy; null is
     * allowed and makes the authorization check return false.
     */
    @Override
    public void realmSet$yearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
