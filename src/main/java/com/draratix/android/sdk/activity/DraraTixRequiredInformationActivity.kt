/*
 * Builds the required-information form for the RequiredInfoViewModel in ViewModelHolder, finishing
 * at once when there is none. onCreate lays out a scrolling column: a title, then a label and an
 * input for each requiredInfo entry, an optional footer, and Submit and Cancel buttons.
 * createInput registers one reader per input in valueReaders. submit collects every reader into a
 * JSON object keyed by input name and reports it, and cancel reports the cancellation. Both clear
 * viewModel first, so only the first of them reaches the listener. The lifecycle observer hears
 * resume, pause and destroy.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.model.ad.BasicInputInfo
import com.draratix.android.sdk.model.ad.InputInfo
import com.draratix.android.sdk.model.ad.RequiredInfoValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Asks the user for the required information: the form title, one input per [InputInfo] (a date,
 * one choice of a set, or a natural number) and the form footer. Submitting sends the entered
 * values, by name, to the script; cancelling (button or back key) tells it the form was cancelled.
 */
class DraraTixRequiredInformationActivity : AppCompatActivity() {
    /**
     * Main.immediate: listener calls launched from clicks on the main thread start before
     * finish().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var viewModel: RequiredInfoViewModel? = null

    /**
     * Hears this screen's lifecycle events ("onResume", "onPause", "onDestroy").
     */
    private var lifecycle: LifecycleObserver? = null

    /**
     * Reads the entered value of each input, by the input's name.
     */
    private val valueReaders = LinkedHashMap<String, () -> String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelHolder.requiredInfoViewModel
        if (viewModel == null) {
            finish()
            return
        }
        this.viewModel = viewModel
        lifecycle = viewModel.lifecycle
        val form = viewModel.uiComponents.userInfoForm

        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(this).apply {
            id = TITLE_ID
            text = form.title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, form.titleSize.toFloat())
        })
        viewModel.requiredInfo.forEach { info ->
            content.addView(TextView(this).apply { text = info.title })
            content.addView(createInput(info))
        }
        if (form.footer.enabled) {
            content.addView(TextView(this).apply {
                id = FOOTER_ID
                text = form.footer.text
            })
        }
        content.addView(Button(this).apply {
            id = SUBMIT_BUTTON_ID
            text = "Submit"
            setOnClickListener { submit() }
        })
        content.addView(Button(this).apply {
            id = CANCEL_BUTTON_ID
            text = "Cancel"
            setOnClickListener { cancel() }
        })
        setContentView(ScrollView(this).apply { addView(content) })
    }

    /**
     * Tags each input with its required info name, so the input can be found by that name.
     */
    private fun createInput(info: InputInfo): View {
        if (info is RequiredInfoValues) {
            // A set of choices becomes a radio group. Each button gets a fresh view id mapped to
            // the value that is sent, not to the label shown.
            val group = RadioGroup(this)
            val values = HashMap<Int, String>()
            info.values.forEach { labelValue ->
                val button = RadioButton(this).apply {
                    id = View.generateViewId()
                    text = labelValue.label
                }
                values[button.id] = labelValue.value
                group.addView(button)
            }
            group.tag = info.name
            // With no button checked, checkedRadioButtonId is View.NO_ID (-1), which is in no map,
            // so the value sent is the empty string.
            valueReaders[info.name] = { values[group.checkedRadioButtonId] ?: "" }
            return group
        }
        val input = EditText(this).apply {
            tag = info.name
            // Inputs that are not BasicInputInfo, and unknown types, get plain text. The type only
            // chooses the keyboard the field asks for.
            inputType = when ((info as? BasicInputInfo)?.type) {
                BasicInputInfo.TYPE_DATE -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
                BasicInputInfo.TYPE_NATURAL_NUMBER -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT
            }
        }
        valueReaders[info.name] = { input.text.toString() }
        return input
    }

    private fun submit() {
        val viewModel = viewModel ?: return
        this.viewModel = null
        val params = JSONObject()
        // Values are read at submit time, and every value is a string. An input named "age"
        // holding 30 gives {"age":"30"}, even for a natural number.
        valueReaders.forEach { (name, read) -> params.put(name, read()) }
        // The listener's onRequiredInfoCompleted runs
        // requiredInfoPresentationCompletedWithParams(params).
        scope.launch { viewModel.listener.onRequiredInfoCompleted(params.toString()) }
        finish()
    }

    private fun cancel() {
        val viewModel = viewModel ?: return
        this.viewModel = null
        // The listener's onRequiredInfoCancelled runs requiredInfoPresentationCancelled().
        scope.launch { viewModel.listener.onRequiredInfoCancelled() }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancel()
    }

    override fun onResume() {
        super.onResume()
        // The observer gets "onResume" after the activity has resumed and "onPause" before it
        // pauses.
        lifecycle?.onLifecycleEvent("onResume")
    }

    override fun onPause() {
        lifecycle?.onLifecycleEvent("onPause")
        super.onPause()
    }

    override fun onDestroy() {
        lifecycle?.onLifecycleEvent("onDestroy")
        // "onDestroy" is sent before the scope is cancelled, while the observer is still set.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val TITLE_ID = 0x0d0a0011
        const val FOOTER_ID = 0x0d0a0012
        const val SUBMIT_BUTTON_ID = 0x0d0a0013
        const val CANCEL_BUTTON_ID = 0x0d0a0014
    }
}
