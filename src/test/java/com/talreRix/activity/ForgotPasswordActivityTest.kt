/*
 * Opens the forgot-password screen from the sign-in screen and checks both outcomes of its send
 * button. A known email gets a reset token on the server, a confirming toast and a delayed close
 * of the screen. An empty email is refused before any request is made. An unknown email gets the
 * server's refusal while the screen stays open.
 */
package com.talreRix.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.product.raseel.R
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    private fun forgotPasswordScreen(): ForgotPasswordActivity {
        // The test reaches this screen only through the sign-in screen's forgot-password link.
        signInScreen("ana@example.com").findViewById<View>(R.id.tvForgotPassword).performClick()
        return StandIn.opened(ForgotPasswordActivity::class.java)
    }

    private fun ForgotPasswordActivity.send(email: String) {
        findViewById<EditText>(R.id.etEmailForgotPassword).setText(email)
        findViewById<View>(R.id.btnSend).performClick()
    }

    @Test
    fun theResetInstructionsAreSentAndTheScreenCloses() {
        val screen = forgotPasswordScreen()
        screen.send("ana@example.com")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "We have sent the instructions to reset your password to ana@example.com" }
        // The server side is checked directly: person p-2 now holds a password_reset_token.
        assertTrue(StandIn.person("person_id", "p-2").has("password_reset_token"))
        assertFalse(screen.isFinishing)
        // The screen closes after a delay, not at once. Three seconds of main-looper time pass
        // that delay, and the assertFalse before shows it had not closed yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anEmptyOrUnknownEmailIsRefused() {
        val screen = forgotPasswordScreen()
        screen.send("")
        assertEquals("Please enter your e-mail", ShadowToast.getTextOfLatestToast())
        // The empty email must be caught on the device, so no forgot-password request carrying an
        // empty email reaches the server.
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/customer_forgot_password" && it.value["email"] == "" })
        screen.send("nobody.here@example.com")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "No account is registered with this email" }
        // Giving the looper the same three seconds shows that a refusal schedules no close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(screen.isFinishing)
    }
}
