package com.fenmeria.activity.general

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.bupos.R
import com.fenmeria.activity.report.ClickHandler
import com.fenmeria.model.AppData
import com.fenmeria.model.Questionnaire
import com.fenmeria.services.SurveyServiceImpl

/**
 * The user questionnaire: business type, usage time, price/performance, convenience, a
 * suggested function, whether the user would recommend the app, name and e-mail. The send button
 * (ClickHandler, 5) checks the required answers, shows an alert icon beside each missing one and
 * stores a complete questionnaire in QUESTIONNAIRE.
 */
class QuestionnaireActivity : AppCompatActivity() {

    val questionnaire = Questionnaire()
    var surveyService: SurveyServiceImpl? = null

    lateinit var rgBusinessTypeOptions: RadioGroup
    lateinit var etOtherBusinessType: EditText
    lateinit var imgBusinessTypeAlert: ImageView
    lateinit var imgBusinessTypeOtherAlert: ImageView
    lateinit var rgUsageTime: RadioGroup
    lateinit var imgUsageTimeAlert: ImageView
    lateinit var rgPricePerformance: RadioGroup
    lateinit var rgConvenienceRating: RadioGroup
    lateinit var imgConvenienceAlert: ImageView
    lateinit var etFunctionAddingRecommendation: EditText
    lateinit var rgRecommendation: RadioGroup
    lateinit var etName: EditText
    lateinit var etEmail: EditText
    lateinit var imgEmailAlert: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)
        surveyService = AppData.mainApplication.component!!.getSurveyService()

        rgBusinessTypeOptions = findViewById(R.id.rgBusinessTypeOptions)
        etOtherBusinessType = findViewById(R.id.etOtherBusinessType)
        imgBusinessTypeAlert = findViewById(R.id.imgBusinessTypeAlert)
        imgBusinessTypeOtherAlert = findViewById(R.id.imgBusinessTypeOtherAlert)
        rgUsageTime = findViewById(R.id.rgUsageTime)
        imgUsageTimeAlert = findViewById(R.id.imgUsageTimeAlert)
        rgPricePerformance = findViewById(R.id.rgPricePerformance)
        rgConvenienceRating = findViewById(R.id.rgConvenienceRating)
        imgConvenienceAlert = findViewById(R.id.imgConvenienceAlert)
        etFunctionAddingRecommendation = findViewById(R.id.etFunctionAddingRecommendation)
        rgRecommendation = findViewById(R.id.rgRecommendation)
        etName = findViewById(R.id.etName)
        etEmail = findViewById(R.id.etEmail)
        imgEmailAlert = findViewById(R.id.imgEmailAlert)

        // The text field for another business type is shown only while "Other" is chosen.
        rgBusinessTypeOptions.setOnCheckedChangeListener { _, checkedId ->
            etOtherBusinessType.visibility = if (checkedId == R.id.rbBusinessTypeOther) View.VISIBLE else View.GONE
        }
        findViewById<Button>(R.id.btnQuestionnaireSend).setOnClickListener(ClickHandler(this, 5))
    }

    /** Takes the focus off every text field (after a send). */
    fun clearAllEditTextFocuses() {
        etOtherBusinessType.clearFocus()
        etFunctionAddingRecommendation.clearFocus()
        etName.clearFocus()
        etEmail.clearFocus()
    }
}
