/*
 * Shows the agreement screen: the heading comes from a string resource, the body from the app
 * config's locale-specific community customization, and the back row closes the screen.
 */
package com.talreRix.activity

import android.os.Bundle
import android.view.View
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        bindContent()
        setupBackButton()
    }

    fun bindContent() {
        tvHeading.text = getString(R.string.agreement)

        val communityCustomization = Dependencies.getAppConfig(this).communityCustomizationsByLocale
        // If the config has no customization for the locale, the safe call yields null and the
        // TextView shows no text.
        tvAgreementContent.text = communityCustomization?.transactionAgreementContent
    }

    fun setupBackButton() {
        Utils.setClickListeners(this, llBack)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack ->
                onBackPressed()
        }
    }
}
