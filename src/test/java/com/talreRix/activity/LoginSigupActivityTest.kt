/*
 * Builds LoginSigupActivity directly once the home page has loaded, then checks its login button.
 * Valid credentials store the person id and profile and open the home page. An empty password is
 * refused on the screen with its own toast. A wrong password leaves the screen open and stores no
 * session token.
 */
package com.talreRix.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginSigupActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /** Nothing in the app starts this screen: it is started as the manifest allows, once the config is in. */
    private fun loginScreen(): LoginSigupActivity {
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java)
        return Robolectric.buildActivity(LoginSigupActivity::class.java, Intent(StandIn.context, LoginSigupActivity::class.java)).setup().get()
    }

    private fun LoginSigupActivity.logIn(login: String, password: String) {
        findViewById<EditText>(R.id.etEmailET).setText(login)
        findViewById<EditText>(R.id.passwordET).setText(password)
        findViewById<View>(R.id.loginBT).performClick()
    }

    @Test
    fun theSecondLoginScreenSignsInAndOpensTheHomePage() {
        loginScreen().logIn("admin", "admin789")
        StandIn.opened(HomePageActivity::class.java)
        // The person id and email status come from the server's answer and are read back from what
        // Dependencies stored.
        assertEquals("p-3", Dependencies.getPersonId(StandIn.context))
        assertEquals("accepted", Dependencies.getCustomerProfile(StandIn.context).emailStatus)
    }

    @Test
    fun aMissingPasswordOrAWrongOneIsRefused() {
        val screen = loginScreen()
        screen.logIn("admin", "")
        // The empty password is refused at once; no wait is needed for the toast.
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast())
        screen.logIn("admin", "admin000")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "The password is incorrect" }
        assertFalse(screen.isFinishing)
        // An empty session token shows the failed attempt stored no session.
        assertEquals("", Dependencies.getSessionToken(screen))
    }
}
