package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.listener.ListenerHolder
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * The [PreferencesController] gives access to the values stored in the device's default
 * shared preferences. This class is exposed to the JavaScript layer through the [ScriptEngine].
 */
class PreferencesController(
    appContext: Context,
    private val jsEngine: ScriptEngine,
    scope: CoroutineScope,
    private val assert: ListenerHolder
) : SharedPreferences.OnSharedPreferenceChangeListener, Clearable, CoroutineScope {
    private val scope = scope + CoroutineName("PreferencesController")


    /**
     * Helper property to override the coroutine context
     * and allow this implementation to dispatch coroutines
     * on it's own coroutine scope.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Lazy, so the preference file is not opened until first use.
     */
    private val preferences = lazy {
        // getDefaultSharedPreferencesName exists only from API 24. Both branches open the default
        // preference file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(appContext),
                Context.MODE_PRIVATE
            )
        } else {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    }

    fun getPreferences(): SharedPreferences {
        return preferences.value
    }
    // Stores all the keys and subscriptions for an
    // instance of this object.
    // Map<name of key, name of js callback handler>
    private val listeners = HashMap<String, String>()

    init {
        jsEngine.setGlobal("HYPRSharedDataController", this)
        // Registration is asynchronous, so changes made before this coroutine runs are not
        // reported.
        launch(Dispatchers.IO) {
            getPreferences().registerOnSharedPreferenceChangeListener(this@PreferencesController)
        }
    }

    /**
     * Get a value from shared preferences using a key.
     *
     * @param key The preference name to retrieve.
     * @return A JSON string holding the matching preference under "value".
     */
    @Throws(JSONException::class)
    fun getValueJson(key: String): String {
        val respJson = JSONObject()
        // The stored type picks the getter. A missing key or an unsupported type such as a string
        // set gives null, and put() with null drops the entry, so the result is "{}".
        val value = getPreferences().all[key]
        val data = when(value) {
            is Boolean -> {
                getPreferences().getBoolean(key, false)
            }
            is String -> {
                getPreferences().getString(key, "")
            }
            is Int -> {
                getPreferences().getInt(key, 0)
            }
            is Float -> {
                getPreferences().getFloat(key, 0f)
            }
            is Long -> {
                getPreferences().getLong(key, 0L)
            }
            else -> null
        }
        respJson.put("value", data)
        return respJson.toString()
    }

    fun registerListener(listener: String, key: String) {
        // One handler per key; registering again replaces it.
        listeners[key] = listener
    }

    /**
     * Removes all the listeners and stops observing preference changes.
     */
    override fun clear() {
        listeners.clear()
        getPreferences().unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // A null key, as sent when the preferences are cleared, never matches because keys are
        // registered as non-null strings.
        if (listeners.containsKey(key) && prefs != null) {
            val data = prefs.all[key]
            val valueJson = JSONObject()
            valueJson.put("key", key)
            valueJson.put("value", data)
            val dataStr = valueJson.toString()
            // The handler name is inserted as script text and the value JSON as an object literal
            // argument.
            jsEngine.evaluate("${listeners[key]}.onValueChanged($dataStr);")
        }
    }

}
