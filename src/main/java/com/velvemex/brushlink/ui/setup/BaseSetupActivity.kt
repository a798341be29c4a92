/*
 * Runs a setup flow that shows one fragment at a time in a single container and keeps a list of
 * titles in step with the fragment back stack. showFragmentWithTitle gives each fragment a random
 * key and a title in a FragmentExtra. The first fragment replaces the container as root; later
 * ones go onto the back stack. Back, Up and stack pops all go through FragmentManager, and
 * onBackStackChanged trims the list to match and slides the previous title back in. The list is
 * saved state, so onCreate restores the top title after recreation.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import com.velvemex.brushlink.R
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.evernote.android.state.State
import eu.oblalix.toolkit.ui.animation.ViewRemovalAnimator
import java.util.UUID

abstract class BaseSetupActivity : BaseBluetoothActivity(), FragmentManager.OnBackStackChangedListener {
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.title)
    lateinit var titleView: TextView

    /**
     * Saved-state list of keys and titles, one per shown fragment; the root sits at index 0 and is
     * not on the back stack, so the size is kept at backStackEntryCount + 1.
     */
    @State
    var fragmentExtras: ArrayList<FragmentExtra> = ArrayList()

    protected var animateTransitions = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        // After recreation the restored list is not empty, so the top entry's title is put back on
        // the view directly.
        if (fragmentExtras.isNotEmpty()) {
            val extra = fragmentExtras[fragmentExtras.size - 1]
            updateTitle(extra, true)
        }

        supportFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showHomeUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBackNavigation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        handleBackNavigation()
    }

    override fun onBackStackChanged() {
        showHomeUp()

        // Drop the extras of fragments that were popped off the back stack
        val backStackCount = supportFragmentManager.backStackEntryCount
        // Example: with three extras, a pop that leaves one back stack entry gives 2 < 3, so index
        // 2 onward is cleared, leaving two, and the new top title slides in as a back move; a push
        // keeps the counts equal, so nothing is trimmed.
        if (backStackCount + 1 < fragmentExtras.size) {
            fragmentExtras.subList(backStackCount + 1, fragmentExtras.size).clear()
            val extra = fragmentExtras[fragmentExtras.size - 1]
            updateTitle(extra, false)
            animateTitleChange(extra.title, true)
        }
    }

    protected fun onNavigationReady() {}

    protected fun handleBackNavigation() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        // Both branches let the framework pop the back stack or finish; only the root case also
        // swaps in the right-slide exit animation when animateTransitions is set.
        if (backStackCount > 0) {
            super.onBackPressed()
        } else {
            // When back is pressed on the root fragment, the activity closes
            super.onBackPressed()
            if (animateTransitions)
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
        }
    }

    protected fun clearBackStack() {
        // Pops every entry; onBackStackChanged then trims the extras down to the root entry.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    protected fun showFragmentWithTitleRes(fragment: Fragment, @StringRes titleRes: Int) {
        showFragmentWithTitle(fragment, titleView.context.getString(titleRes))
    }

    protected fun showFragmentWithTitle(fragment: Fragment, title: String) {
        // If this is not the root fragment, add it to the stack
        val fragmentKey = attachBackstackKey(fragment)
        // An empty list means no fragment has been shown yet, so this one becomes the root and is
        // not added to the back stack.
        if (fragmentExtras.size > 0) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out)
                    .replace(R.id.container, fragment)
                    .addToBackStack(fragment.javaClass.canonicalName)
                    .commit()
            val extra = fragmentExtras[fragmentExtras.size - 1].withKeyAndTitle(fragmentKey, title)
            fragmentExtras.add(extra)
            updateTitle(extra, false)
            // Animate the title out then in
            animateTitleChange(title, false)
        } else {
            // If this is the root fragment, simply replace the current fragment
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
            val extra = FragmentExtra(fragmentKey, title)
            fragmentExtras.add(extra)
            updateTitle(extra, true)
        }
    }

    /**
     * Stores a fresh random UUID in the fragment's arguments under FRAGMENT_BACKSTACK_UUID,
     * creating the argument Bundle if the fragment had none, and returns the same key for its
     * FragmentExtra.
     */
    private fun attachBackstackKey(fragment: Fragment): String {
        val key = UUID.randomUUID().toString()
        var args = fragment.arguments
        if (args == null) {
            args = Bundle()
            fragment.arguments = args
        }
        args.putString(FRAGMENT_BACKSTACK_UUID, key)
        return key
    }

    /**
     * Sets the text only when applyTitle is true; pushes and pops pass false and set the text
     * through animateTitleChange instead.
     */
    private fun updateTitle(extra: FragmentExtra, applyTitle: Boolean) {
        if (applyTitle) {
            titleView.text = extra.title
        }
    }

    /**
     * Hands titleView and a SlideAnimator carrying the direction flag to ViewRemovalAnimator, then
     * writes the new title.
     */
    private fun animateTitleChange(title: String?, isBack: Boolean) {
        ViewRemovalAnimator.animateRemoval(this, titleView, SlideAnimator(isBack))
        titleView.text = title
    }

    private fun showHomeUp() {
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    class FragmentExtra(val fragmentKey: String, val title: String) : Parcelable, Cloneable {
        /**
         * Reads the two strings in the order writeToParcel writes them; a null string fails the
         * String cast.
         */
        private constructor(parcel: Parcel) : this(parcel.readString() as String, parcel.readString() as String)

        public override fun clone(): FragmentExtra {
            return super.clone() as FragmentExtra
        }

        fun withKeyAndTitle(fragmentKey: String, title: String): FragmentExtra {
            return FragmentExtra(fragmentKey, title)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(fragmentKey)
            dest.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FragmentExtra> = object : Parcelable.Creator<FragmentExtra> {
                override fun createFromParcel(source: Parcel): FragmentExtra {
                    return FragmentExtra(source)
                }

                override fun newArray(size: Int): Array<FragmentExtra?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private const val FRAGMENT_BACKSTACK_UUID = "backstack_fragment_uuid"
    }
}
