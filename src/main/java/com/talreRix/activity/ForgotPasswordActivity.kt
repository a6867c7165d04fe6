/*
 * Sends a forgot-password request for the email typed on this screen. onCreate sets the heading
 * and registers btnSend and llBack with this activity as their click listener. onClick then sends
 * the request or goes back. An empty field shows a toast and sends nothing. Otherwise the request
 * carries community_id and email, and a success shows the server's message and closes the screen
 * three seconds later. A touch outside the focused EditText clears its focus and hides the
 * keyboard.
 */
package com.talreRix.activity

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Keys
import com.talreRix.models.BaseModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity(),View.OnClickListener {

    override fun onClick(v: View?) {

        when(v?.id)
        {
            R.id.btnSend->
            {
                apiForgotPassword()
            }

            R.id.llBack->
            {
                onBackPressed()
            }

        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        setupHeading()
        setClickListeners()

    }

    // Acts only on ACTION_DOWN, and always passes the event on to super, so taps still reach their
    // views after the keyboard is dismissed.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // rawX and rawY are screen coordinates, which matches the global visible rect, so
                // the test holds wherever the field sits in the window.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    private fun apiForgotPassword()
    {

        // Only null or zero-length text is rejected; an email of spaces alone is still sent.
        if( etEmailForgotPassword.text.isNullOrEmpty())
        {
            Utils.showToast(this@ForgotPasswordActivity,getString(R.string.please_enter_your_email), 0)
        }
        else
        {

            val params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.deviceCode)
                .add("email",etEmailForgotPassword.text)
                .build()

        RestClient.getApiInterface(this@ForgotPasswordActivity)
                .forgotPassword(params.map)
                .enqueue (object : ResponseResolver<BaseModel>(this@ForgotPasswordActivity, true, true){
                    override fun failure(error: APIError?) {
                        // The !! makes a null error throw instead of showing a toast.
                        Utils.showToast(this@ForgotPasswordActivity,error!!.message, 0)
                    }

                    override fun success(baseModel: BaseModel?) {
                        Utils.showTypedToast(this@ForgotPasswordActivity,baseModel!!.message,llBack,
                            1)

                        // The screen stays open for 3000 ms so the success toast can be read, and
                        // then Transition.exit closes it.
                        val handler = Handler()
                        handler.postDelayed({

                           Transition.exit(this@ForgotPasswordActivity)
                        }, 3000)


                    }

                })
        }

    }

    private fun setupHeading()
    {
        tvHeading.text=getString(R.string.forgot_password_)
    }

    private fun setClickListeners()
    {
        Utils.setClickListeners(this@ForgotPasswordActivity,btnSend,llBack)
    }
}
