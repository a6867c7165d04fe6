/*
 * Shows and edits the signed-in person's stored profile and changes their password. onCreate fills
 * the fields from the stored customer. The edit button validates the fields and sends them with
 * imageLink; the server's answer is written back into the stored customer and shown again. A new
 * picture runs through onImagesSelected, loadImageConfig and uploadPicture, which only update
 * imageLink and the avatar. The new address reaches the server with the next profile save. The
 * password panel is a toggled section whose submit runs changePassword.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.bridenia.utility.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R
import com.talreRix.Utility.ImageChooser
import com.talreRix.Utility.ValidateClass
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.AppConfig.ImageConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ImageUpload
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_profile_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The signed-in person's profile, from the stored customer data: names, phone and picture are
 * edited and saved through api/v2/customer_update_profile, and the password is changed through
 * api/v2/customer_change_password. Opened from the side menu.
 */
class ProfileDetailActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener {

    /**
     * Created in onCreate. The validation branches of onClick rely on it.
     */
    private lateinit var validateClass: ValidateClass
    /**
     * A new chooser is made on each tap on the picture. It is kept so onActivityResult can pass
     * the picker's result back to it.
     */
    private var imageChooser: ImageChooser? = null

    /**
     * The picture's address as sent with the profile: the stored one until a new picture is
     * uploaded.
     */
    private var imageLink: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail)
        validateClass = ValidateClass(this)

        Utils.setClickListeners(
            this, llBack, rlProfilePic, btnProfileEdit, tvChangePassword, buttonSubmit,
            ibViewOldPassword, ibViewNewPassword
        )
        // With no stored customer, every field starts empty and the placeholder picture shows.
        showCustomer(Dependencies.getCustomer(this)?.data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.rlProfilePic -> {
                imageChooser = ImageChooser(this)
                imageChooser?.selectImage()
            }
            R.id.btnProfileEdit -> {
                // The && chain stops at the first field that fails, so only one error shows at a
                // time.
                if (validateClass.validateFirstName(etFullName) && validateClass.validateLastName(etLastName)
                    && validateClass.validateContact(etPhone)
                ) {
                    Utils.hideKeyboard(this)
                    saveProfile()
                }
            }
            R.id.tvChangePassword -> {
                // Each tap flips the password panel between shown and gone.
                changePwdRL.visibility = if (changePwdRL.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            R.id.buttonSubmit -> {
                // The old password only needs to be non-blank. The new one must also pass
                // validatePassword.
                if (Utils.isNullOrEmpty(etOldPassword.text?.toString()?.trim())) {
                    etOldPassword.error = getString(R.string.please_enter_password)
                    etOldPassword.requestFocus()
                } else if (validateClass.validatePassword(
                        true, etNewPassword, getString(R.string.please_enter_password),
                        getString(R.string.please_enter_valid_new_password)
                    )
                ) {
                    Utils.hideKeyboard(this)
                    changePassword()
                }
            }
            R.id.ibViewOldPassword -> togglePassword(etOldPassword, ibViewOldPassword)
            R.id.ibViewNewPassword -> togglePassword(etNewPassword, ibViewNewPassword)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes go to the image chooser; any other result is ignored here.
        if (requestCode == 3111 || requestCode == 4222) {
            imageChooser?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showCustomer(data: CustomerData?) {
        etEmail.setText(data?.email.orEmpty())
        etFullName.setText(data?.givenName.orEmpty())
        etLastName.setText(data?.familyName.orEmpty())
        etPhone.setText(data?.phoneNumber.orEmpty())
        // With no displayed name, whichever names exist are joined by a space. Given "Sam" and no
        // family name, the result is "Sam".
        tvFirstAndLastName.text = data?.disPlayedName
            ?: listOfNotNull(data?.givenName, data?.familyName).joinToString(" ")
        // Reset from stored data, so a save sends the stored picture unless a newer upload
        // replaced imageLink.
        imageLink = data?.image.orEmpty()
        showPicture(imageLink)
    }

    private fun showPicture(url: String) {
        // An empty address loads the placeholder drawable instead of an empty URL.
        Glide.with(this).load(if (url.isEmpty()) R.drawable.ic_profile_placeholder else url)
            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_profile_placeholder))
            .into(ivAvtar)
    }

    /**
     * A null transformation means the password is shown in plain text.
     */
    private fun togglePassword(editText: EditText, toggle: ImageButton) {
        if (editText.transformationMethod == null) {
            editText.transformationMethod = PasswordTransformationMethod()
            toggle.setImageResource(R.drawable.ic_eye_inactive)
        } else {
            editText.transformationMethod = null
            toggle.setImageResource(R.drawable.ic_eye_active)
        }
        // Puts the cursor back at the end of the text after the switch.
        editText.setSelection(editText.text.length)
    }

    /**
     * The server answers with the updated person, whose details replace the stored ones.
     */
    private fun saveProfile() {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("given_name", etFullName.text.toString().trim())
            .add("family_name", etLastName.text.toString().trim())
            .add("phone_number", etPhone.text.toString().trim())
            .add("image", imageLink)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        RestClient.getApiInterface(this).editProfile(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val updated: CustomerData? = baseModel.toResponseModel(CustomerData::class.java)
                    val customer = Dependencies.getCustomer(this@ProfileDetailActivity)
                    val customerData = customer?.data
                    // Only these five fields are copied; the email and everything else stored stay
                    // as they were. If the answer or the stored customer is missing, nothing is
                    // saved, but the success toast still shows.
                    if (updated != null && customer != null && customerData != null) {
                        customerData.givenName = updated.givenName
                        customerData.familyName = updated.familyName
                        customerData.disPlayedName = updated.disPlayedName
                        customerData.phoneNumber = updated.phoneNumber
                        customerData.image = updated.image
                        customer.data = customerData
                        Dependencies.saveCustomer(this@ProfileDetailActivity, customer)
                        showCustomer(customerData)
                    }
                    Utils.showToast(this@ProfileDetailActivity, getString(R.string.profile_updated), 1)
                }

                override fun failure(error: APIError) {}
            })
    }

    private fun changePassword() {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("old_password", etOldPassword.text.toString().trim())
            .add("new_password", etNewPassword.text.toString().trim())
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        RestClient.getApiInterface(this).customerChangePassword(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    // The fields clear and the panel hides only after the server accepts the
                    // change.
                    etOldPassword.setText("")
                    etNewPassword.setText("")
                    changePwdRL.visibility = View.GONE
                    Utils.showToast(this@ProfileDetailActivity, getString(R.string.password_changed), 1)
                }

                override fun failure(error: APIError) {}
            })
    }

    override fun onImagesSelected(images: List<ChosenImage>) {
        // Only the first chosen image is used. A missing path shows a retry toast and uploads
        // nothing.
        val path = images.firstOrNull()?.originalPath
        if (path.isNullOrEmpty()) {
            Utils.showToast(this, getString(R.string.please_try_again), 0)
        } else {
            loadImageConfig(path)
        }
    }

    /**
     * The upload form fields (policy, signature, key prefix) come from the listing image config.
     */
    private fun loadImageConfig(path: String) {
        // The spinner stays until uploadPicture's callback. A null config hides it and stops
        // there.
        progressBarAvtar.visibility = View.VISIBLE
        ImageUpload.loadConfig(this) { imageConfig ->
            if (imageConfig == null) progressBarAvtar.visibility = View.GONE else uploadPicture(path, imageConfig)
        }
    }

    /**
     * Once stored on the image host, the picture is shown and its address is sent with the next
     * save.
     */
    private fun uploadPicture(path: String, imageConfig: ImageConfig) {
        // The current time in milliseconds makes each upload's file name differ.
        val fileName = "profile" + System.currentTimeMillis() + ".png"
        // successActionStatus falls back to 201 when the config has none.
        val params = ImageUpload.form(imageConfig, fileName, File(path), imageConfig.successActionStatus ?: 201).build()
        RestClient.getImageUploadInterface(imageConfig.bucketUrl).updateProfilePic2(params.map)
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    progressBarAvtar.visibility = View.GONE
                    if (response.isSuccessful) {
                        // The address is bucketUrl, then key, then fileName. A missing bucketUrl
                        // or key adds nothing for that part.
                        imageLink = imageConfig.bucketUrl.orEmpty() + imageConfig.key.orEmpty() + fileName
                        showPicture(imageLink)
                    } else {
                        Utils.showToast(this@ProfileDetailActivity, getString(R.string.upload_failed), 0)
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // A network failure hides the spinner and leaves imageLink unchanged.
                    progressBarAvtar.visibility = View.GONE
                    Utils.showToast(this@ProfileDetailActivity, getString(R.string.upload_failed), 0)
                }
            })
    }
}
