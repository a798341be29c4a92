// Stand-in for the interface Realm's annotation processor generates for api/entities/User (no
// annotation processor runs in this build): the realmGet$/realmSet$ accessors User implements.
package io.realm;

import java.util.Date;

/**
 * Declares a getter and a setter for each stored field of User, which User implements; the
 * sessions list is typed as a raw RealmList.
 */
public interface com_velvemex_brushlink_api_entities_UserRealmProxyInterface {
    String realmGet$address();
    Integer realmGet$associateId();
    String realmGet$avatarUri();
    Integer realmGet$brushType();
    Integer realmGet$brushingHand();
    RealmList realmGet$brushingSessions();
    String realmGet$brushlinkNumber();
    Date realmGet$createdAt();
    String realmGet$dentistChangeToken();
    Date realmGet$dentistChangeTokenLastGenerated();
    String realmGet$email();
    String realmGet$firstName();
    String realmGet$gender();
    int realmGet$id();
    boolean realmGet$isInternalTester();
    String realmGet$lastName();
    Date realmGet$lastVisit();
    String realmGet$phone();
    int realmGet$points();
    Integer realmGet$principalId();
    Integer realmGet$startBrushPosition();
    Date realmGet$updatedAt();
    Integer realmGet$userType();
    Integer realmGet$yearOfBirth();
    void realmSet$address(String address);
    void realmSet$associateId(Integer associateId);
    void realmSet$avatarUri(String avatarUri);
    void realmSet$brushType(Integer brushType);
    void realmSet$brushingHand(Integer brushingHand);
    void realmSet$brushingSessions(RealmList brushingSessions);
    void realmSet$brushlinkNumber(String brushlinkNumber);
    void realmSet$createdAt(Date createdAt);
    void realmSet$dentistChangeToken(String dentistChangeToken);
    void realmSet$dentistChangeTokenLastGenerated(Date dentistChangeTokenLastGenerated);
    void realmSet$email(String email);
    void realmSet$firstName(String firstName);
    void realmSet$gender(String gender);
    void realmSet$id(int id);
    void realmSet$isInternalTester(boolean isInternalTester);
    void realmSet$lastName(String lastName);
    void realmSet$lastVisit(Date lastVisit);
    void realmSet$phone(String phone);
    void realmSet$points(int points);
    void realmSet$principalId(Integer principalId);
    void realmSet$startBrushPosition(Integer startBrushPosition);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$userType(Integer userType);
    void realmSet$yearOfBirth(Integer yearOfBirth);
}
