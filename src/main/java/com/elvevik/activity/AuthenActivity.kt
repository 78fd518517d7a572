/*
 * Runs a driver verification form that gathers personal details, a region, ID card and driving
 * licence dates, and four document photos, then submits them. Photos come either from the document
 * camera (request code 3) or from the album through takePictureManager. Both routes end in
 * onImagePicked, which stores the local path for the current imageSlot and asks OcrPresenter to
 * read the first three images, whose results prefill fields on the UI thread. The commit button
 * validates the form and starts a chained upload. onFileUploaded uses uploadStep to send the four
 * photos one at a time, then builds AuthenReq and calls submitAuthen. imageSlot and dateSlot are
 * set by click handlers just before a popup opens and are read by its callback, so each result
 * lands in the slot tapped last.
 */
package com.elvevik.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import com.huayanglaobindriver.R
import com.elvevik.base.ui.BaseMvpActivity
import com.elvevik.data.procotol.AuthenReq
import com.elvevik.data.procotol.BaiduIdCardFanResp
import com.elvevik.data.procotol.BaiduIdCardZhengResp
import com.elvevik.data.procotol.BaiduJszResp
import com.elvevik.data.procotol.BaseNoDataResp
import com.elvevik.data.procotol.PostFileInfo
import com.elvevik.idcardcamera.camera.CameraHelper
import com.elvevik.ocr.OcrPresenter
import com.elvevik.ocr.OcrView
import com.elvevik.util.DateUtils
import com.elvevik.util.StringUtils
import com.elvevik.util.TakePictureManager
import com.elvevik.utils.ViewUtils
import com.elvevik.widgets.AddressPickerDialog
import com.elvevik.widgets.DatePickerDialog
import com.elvevik.widgets.PhotoPickerPopup
import kotlinx.android.synthetic.main.activity_authen.*
import org.jetbrains.anko.startActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AuthenActivity : BaseMvpActivity<OcrPresenter>(),  OcrView {


    /**
     * Id of the checked radio button in group_sex; 0 means none is chosen, which commit rejects,
     * and step 4 compares it with rb_nan.id to derive sex.
     */
    private var sexCheckedId: Int = 0
    /**
     * One dialog is shared by all four date buttons; dateSlot decides which button receives the
     * chosen date.
     */
    private lateinit var datePicker: DatePickerDialog
    //所在地省市县名称及编码
    private var province: String = ""
    /**
     * All six fields are written together by the address picker callback, but commit checks only
     * province for emptiness.
     */
    private var provinceCode: String = ""
    private var city: String = ""
    private var cityCode: String = ""
    private var district: String = ""
    private var districtCode: String = ""


    //照片上传后的文件名
    private var idCardFrontPath: String? = ""
    /**
     * Each is filled from PostFileInfo.name as its upload step completes and is read only when
     * building AuthenReq at step 4.
     */
    private var idCardBackPath: String? = ""
    private var drivingLicenseFrontPath: String? = ""
    private var drivingLicenseBackPath: String? = ""
    //照片本地路径
    private var idCardFrontUrl: String = ""
    /**
     * A non-empty value means a photo was picked for that slot; commit requires all four before
     * uploading.
     */
    private var idCardBackUrl: String = ""
    private var drivingLicenseFrontUrl: String = ""
    private var drivingLicenseBackUrl: String = ""

    /**
     * Photo slot: 1 ID front, 2 ID back, 3 licence front, 4 licence back.
     */
    private var imageSlot = 1
    /**
     * Date slot: 1 ID start, 2 ID end, 3 licence start, 4 licence end.
     */
    private var dateSlot = 1
    /**
     * Taken from the "id" extra in onCreate; if the extra is absent, toString on null gives the
     * text "null".
     */
    private var userId: String = ""
    private var sex: String = ""
    /**
     * Upload in flight, from 1 to 4; commit resets it to 1 so a second commit restarts the chain.
     */
    private var uploadStep: Int = 1

    lateinit var downWindow: PhotoPickerPopup

    lateinit var takePictureManager: TakePictureManager


    /**
     * A document camera result (CameraHelper.RESULT_CODE) with request code 3, the code passed to
     * openCamera, goes straight to onImagePicked. Every other result is passed to
     * takePictureManager, which drives the album callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // 证件相机返回的结果
            CameraHelper.RESULT_CODE -> {
                when (requestCode) {
                    3 -> {
                        // A null result path is ignored, so the slot keeps its previous image.
                        CameraHelper.getResultPath(data)?.let {
                            onImagePicked(it)
                        }
                    }
                }
            }
            else ->
                takePictureManager.onActivityResult(requestCode, resultCode, data)

        }
    }

    /**
     * Seeds the dialog with the current time as year-month-day hour:minute. The listener writes
     * the picked text to the button chosen by dateSlot.
     */
    private fun initDatePicker() {
        val nowDate = Date()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val date = format.format(nowDate)
        datePicker =
                DatePickerDialog(this@AuthenActivity, object : DatePickerDialog.DateSelectListener {
                    override fun onDateSelected(dateDesc: String?) {
                        when (dateSlot) {
                            1 -> bt_sfzStart_date.text = dateDesc
                            2 -> {
                                // The switch is cleared before the text is set because its
                                // listener blanks the end date when unchecked; in the reverse
                                // order the picked date would be wiped.
                                sb_sfz.isChecked = false
                                bt_sfzEnd_date.text = dateDesc
                            }

                            3 -> bt_jszStart_date.text = dateDesc;

                            4 -> {
                                sb_jsz.isChecked = false
                                bt_jszEnd_date.text = dateDesc
                            }
                        }
                    }
                }, "", date)
        // The dialog cannot be dismissed by back or outside touch, and time selection is shown.
        datePicker.setCancelable(false)
        datePicker.setShowTime(true)
    }


    @SuppressLint("")
    private fun bindListeners() {
        // Checking writes "长期" into the end date, which commit accepts as filled; unchecking
        // clears it so a real date must be picked.
        sb_sfz.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                bt_sfzEnd_date.text = "长期"
            } else {
                bt_sfzEnd_date.text = ""
            }
        }
        sb_jsz.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                bt_jszEnd_date.text = "长期"
            } else {
                bt_jszEnd_date.text = ""
            }
        }
        // Each date button records its slot before showing the picker so the shared listener knows
        // its target.
        bt_sfzStart_date.setOnClickListener {
            dateSlot = 1
            datePicker.show(DateUtils.formatDefaultDate(Date()))
        }

        bt_sfzEnd_date.setOnClickListener {
            dateSlot = 2
            datePicker.show(DateUtils.formatDefaultDate(Date()))
        }

        bt_jszStart_date.setOnClickListener {
            dateSlot = 3
            datePicker.show(DateUtils.formatDefaultDate(Date()))
        }

        bt_jszEnd_date.setOnClickListener {
            dateSlot = 4
            datePicker.show(DateUtils.formatDefaultDate(Date()))
        }
        //所在地

        tv_city.setOnClickListener {
            // A fresh picker is built on every tap. Its callback stores names and codes and shows
            // them as "province,city,district".
            val addressPickerDialog = AddressPickerDialog(this, 0)
            addressPickerDialog.showAtLocation(tv_city, Gravity.BOTTOM, 0, 50)
            addressPickerDialog.setOnAddressSelectedListener(object : AddressPickerDialog.OnAddressSelectedListener {
                override fun onAddressSelected(province: String, provinceCode: String, city: String, cityCode: String, district: String, districtCode: String) {
                    this@AuthenActivity.province = province
                    this@AuthenActivity.provinceCode = provinceCode
                    this@AuthenActivity.city = city
                    this@AuthenActivity.cityCode = cityCode
                    this@AuthenActivity.district = district
                    this@AuthenActivity.districtCode = districtCode
                    tv_city.setText(this@AuthenActivity.province + "," + this@AuthenActivity.city + "," + this@AuthenActivity.district)
                }
            })
        }

        downWindow = PhotoPickerPopup(this)
        // Opens the document camera with request code 3, the value onActivityResult matches.
        downWindow.takePhotoButton.setOnClickListener {
            CameraHelper.from(this).openCamera(3)
            downWindow.dismissWithAnimation()
        }
        downWindow.selectPhotoButton.setOnClickListener {
            // Album route: sets a 1:1 crop at 350 by 350 and registers the callback again on every
            // tap, replacing the previous one. Success passes outputFile's text to onImagePicked;
            // failure shows the denied permission list.
            takePictureManager.setCrop(1, 1, 350, 350)
            takePictureManager.takeFromAlbum()
            takePictureManager.setCallback(object : TakePictureManager.TakePictureCallback {
                override fun onSuccess(isCamera: Boolean, outputFile: File?, inputUri: Uri) {
                    onImagePicked(outputFile.toString())
                }

                override fun onFailure(requestCode: Int, deniedPermissions: List<String>) {
                    Toast.makeText(this@AuthenActivity, deniedPermissions.toString(), Toast.LENGTH_SHORT).show()

                }
            })
            downWindow.dismissWithAnimation()
        }

        // Each photo view records its slot before the chooser popup opens.
        iv_sfzZheng.setOnClickListener {
            imageSlot = 1
            downWindow.showWithAnimation()
        }
        iv_sfzFan.setOnClickListener {
            imageSlot = 2
            downWindow.showWithAnimation()
        }
        iv_jszZheng.setOnClickListener {
            imageSlot = 3
            downWindow.showWithAnimation()
        }
        iv_jszFan.setOnClickListener {
            imageSlot = 4
            downWindow.showWithAnimation()
        }
        //性别
        group_sex.setOnCheckedChangeListener { group, checkedId ->
            sexCheckedId = group?.checkedRadioButtonId!!;
        }
        // The checks run in a fixed order, and the first failure shows a toast and stops. Date
        // checks compare against "", so "长期" passes. Only when all four local photo paths are set
        // does the upload chain start at step 1.
        bt_commit.setOnClickListener {
            if (StringUtils.isEmpty(et_name.text.toString())) {
                Toast.makeText(this@AuthenActivity, "", Toast.LENGTH_SHORT).show()
            } else if (StringUtils.isEmpty(et_idcard.text.toString())) {
                Toast.makeText(this@AuthenActivity, "", Toast.LENGTH_SHORT).show()
            } else if (StringUtils.isEmpty(province)) {
                Toast.makeText(this@AuthenActivity, "请选择所在地", Toast.LENGTH_SHORT).show()

            } else if (sexCheckedId == 0) {
                Toast.makeText(this@AuthenActivity, "", Toast.LENGTH_SHORT).show()
            } else if (StringUtils.isEmpty(et_lxrname.text.toString())) {
                Toast.makeText(this@AuthenActivity, "请输入紧急联系人", Toast.LENGTH_SHORT).show()
            } else if (StringUtils.isEmpty(et_lxrPhone.text.toString())) {
                Toast.makeText(this@AuthenActivity, "请输入联系人电话", Toast.LENGTH_SHORT).show()
            } else if (StringUtils.isEmpty(et_adreess.text.toString())) {
                Toast.makeText(this@AuthenActivity, "请输入详细地址", Toast.LENGTH_SHORT).show()
            } else if (bt_sfzStart_date.text.toString() == "" || bt_sfzEnd_date.text.toString() == "") {
                Toast.makeText(this@AuthenActivity, "", Toast.LENGTH_SHORT).show()

            } else if (bt_jszStart_date.text.toString() == "" || bt_jszEnd_date.text.toString() == "") {
                Toast.makeText(this@AuthenActivity, "", Toast.LENGTH_SHORT).show()

            } else if (idCardFrontUrl == "" || idCardBackUrl == "" || drivingLicenseFrontUrl == "" || drivingLicenseBackUrl == "") {
                Toast.makeText(this@AuthenActivity, "请上传证件照片", Toast.LENGTH_SHORT).show()
            } else {
                uploadStep = 1
                presenter.uploadFile(idCardFrontUrl, uploadStep )
            }


        }
    }



    /**
     * Each success stores the returned name for the step that just finished and starts the next
     * upload. For example, at step 1 uploadStep becomes 2, idCardBackUrl is uploaded, and the name
     * is saved as idCardFrontPath. Step 4 uploads nothing more and submits the form.
     */
    override fun onFileUploaded(info: PostFileInfo) {
        when (uploadStep) {
            1 -> {
                uploadStep = 2
                presenter.uploadFile( idCardBackUrl,uploadStep )
                idCardFrontPath = info.name
            }
            2 -> {
                uploadStep = 3
                presenter.uploadFile(drivingLicenseFrontUrl, uploadStep)
                idCardBackPath = info.name

            }
            3 -> {
                uploadStep = 4
                presenter.uploadFile( drivingLicenseBackUrl,uploadStep)
                drivingLicenseFrontPath = info.name
            }
            4 -> {
                drivingLicenseBackPath = info.name
                // Only rb_nan's id yields "男"; any other checked id yields "女".
                sex = if (sexCheckedId == rb_nan.id) {
                    "男"
                } else {
                    "女"
                }
                // Arguments are positional and must follow AuthenReq's constructor order; the
                // licence start text is passed both in its date position and as the last argument.
                val reqModel = AuthenReq(userId, et_name.text.toString(), et_idcard.text.toString(), provinceCode, province, cityCode, city, districtCode, district, sex, et_lxrname.text.toString(), et_lxrPhone.text.toString(),
                        et_adreess.text.toString(), idCardFrontPath, idCardBackPath, drivingLicenseFrontPath, drivingLicenseBackPath, "", bt_sfzStart_date.text.toString(), bt_sfzEnd_date.text.toString(), bt_jszStart_date.text.toString(), bt_jszEnd_date.text.toString(), bt_jszStart_date.text.toString())

                // The no-data result of this request arrives in onNoDataResult.
                presenter.submitAuthen(reqModel)
            }

        }

    }

    /**
     * The OCR front result is posted to the UI thread; nested null fields pass null to setText.
     */
    override fun onIdCardFrontResult(resp: BaiduIdCardZhengResp) {
        runOnUiThread(Runnable {
            if (resp != null) {
                et_name.setText(resp.words_result?.name?.words)
                et_idcard.setText(resp.words_result?.idCard?.words)
                et_adreess.setText(resp.words_result?.adress?.words)

            }
        })
    }

    /**
     * @param resp BaiduIdCardFanResp
     */
    @SuppressLint("")
    override fun onIdCardBackResult(resp: BaiduIdCardFanResp?) {
        runOnUiThread(Runnable {
            if (resp != null) {
                // The issue date is reformatted by slicing characters 0–4, 4–6 and 6–8 and joining
                // them with hyphens.
                val fzrq = resp.words_result?.fzrq?.words
                if (fzrq != null && !StringUtils.isEmpty(fzrq)) {
                    bt_sfzStart_date.text = fzrq.substring(0, 4) + "-" + fzrq.substring(4, 6) + "-" + fzrq.substring(6, 8)
                }
                val sxrq = resp.words_result?.sxrq?.words
                // For "长期" the switch is checked, and its listener also writes "长期". Any other
                // non-empty value is sliced into a hyphenated date like the start date.
                when (sxrq) {
                    "长期" -> {
                        sb_sfz.isChecked = true
                        bt_sfzEnd_date.text = "长期"
                    }
                    else -> {
                        if (sxrq != null && !StringUtils.isEmpty(sxrq)) {
                            bt_sfzEnd_date.text = sxrq.substring(0, 4) + "-" + sxrq.substring(4, 6) + "-" + sxrq.substring(6, 8)
                        }
                    }
                }
            }

        })
    }

    /**
     * @param resp BaiduJszResp
     */
    @SuppressLint("")
    override fun onDrivingLicenseResult(resp: BaiduJszResp?) {
        runOnUiThread(Runnable {
            if (resp != null) {
                // The first-issue date fills the licence start date using the same four-two-two
                // slicing.
                val chuciLingzheng = resp.words_result?.chuciLingzheng?.words
                if (chuciLingzheng != null && !StringUtils.isEmpty(chuciLingzheng)) {
                    bt_jszStart_date.text = chuciLingzheng.substring(0, 4) + "-" + chuciLingzheng.substring(4, 6) + "-" + chuciLingzheng.substring(6, 8)
                }
                // For "长期" the licence switch is checked; otherwise the value is sliced into the
                // end date.
                val youxiaoqi = resp.words_result?.youxiaoqi?.words
                when (youxiaoqi) {
                    "长期" -> {
                        sb_jsz.isChecked = true
                        bt_jszEnd_date.text = "长期"
                    }
                    else -> {
                        if (youxiaoqi != null && !StringUtils.isEmpty(youxiaoqi)) {
                            bt_jszEnd_date.text = youxiaoqi.substring(0, 4) + "-" + youxiaoqi.substring(4, 6) + "-" + youxiaoqi.substring(6, 8)

                        }
                    }
                }
            }
        })
    }


    /**
     * Stores the local path for imageSlot and previews it. Slots 1 and 2 call recognizeIdCard with
     * "front" or "back", slot 3 calls recognizeDrivingLicense, and slot 4 runs no recognition.
     */
    fun onImagePicked(path: String) {
        when (imageSlot) {
            1 -> {
                idCardFrontUrl = path
                ViewUtils.loadImageDefault(iv_sfzZheng, path)
                presenter.recognizeIdCard(path,"front")
            }
            2 -> {
                idCardBackUrl = path
                ViewUtils.loadImageDefault(iv_sfzFan, path)
                presenter.recognizeIdCard(path,"back")
            }
            3 -> {
                drivingLicenseFrontUrl = path
                ViewUtils.loadImageDefault(iv_jszZheng, path)
                presenter.recognizeDrivingLicense(path)
            }
            4 -> {
                drivingLicenseBackUrl = path
                ViewUtils.loadImageDefault(iv_jszFan, path)
            }
        }
    }

    /**
     * Opens PostAuthenSucceseActivity and finishes this one, so Back does not return to the filled
     * form.
     */
    override fun onNoDataResult(resp: BaseNoDataResp?) {
        startActivity<PostAuthenSucceseActivity>()
        this@AuthenActivity.finish()

    }

    /**
     * The presenter is created and given this view, and takePictureManager is built, before any
     * listener can call them.
     */
    private fun initViews() {
        presenter = OcrPresenter()
        presenter.setView(this)
        titleBar?.setTitle("");
        sb_sfz.isChecked=false
        sb_jsz.isChecked = false
        takePictureManager = TakePictureManager(this)
    }

    /**
     * initDatePicker runs before bindListeners so the lateinit datePicker exists before any date
     * button can be tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_authen)
        userId = intent.getStringExtra("id").toString()
        initViews()
        initDatePicker()//时间选择器
        bindListeners()
    }

    /**
     * Permission grants are forwarded to takePictureManager alongside the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
