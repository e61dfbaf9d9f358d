/*
 * Keeps the current consent status and mirrors it into a script engine. The constructor registers
 * this object as the script global HYPRNativeConsentController. init then asks the engine to set
 * up HYPRConsentController from new ConsentController(). Each setConsent stores the new status and
 * calls consentStatusChanged on that global with the status's integer value. setConsent's script
 * refers to HYPRConsentController, so init should run before it.
 */
package com.draratix.android.sdk.consent;

import com.draratix.android.sdk.core.js.ScriptEngine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ConsentController implements ConsentHandler, CoroutineScope {
    public final ScriptEngine jsEngine;
    public ConsentStatus consent;
    public final CoroutineScope scope;

    @Override
    public final void setConsent(ConsentStatus givenConsent) {
        consent = givenConsent;
        // For example, CONSENT_DECLINED evaluates HYPRConsentController.consentStatusChanged(2);
        // the field is updated before the script runs.
        jsEngine.evaluate("HYPRConsentController.consentStatusChanged(" + givenConsent.getValue() + ")");
    }

    public int getConsentValue() {
        return consent.getValue();
    }

    public ConsentController(ScriptEngine jsEngine, ConsentStatus consent, CoroutineScope scope) {
        this.jsEngine = jsEngine;
        this.consent = consent;
        this.scope = CoroutineScopeKt.plus(scope, new CoroutineName("ConsentController"));
        jsEngine.setGlobal("HYPRNativeConsentController", this);
    }

    @Override
    public final void init() {
        jsEngine.insertGlobal("HYPRConsentController", "new ConsentController()");
    }

    @Override
    public final CoroutineContext getCoroutineContext()
    {
        return this.scope.getCoroutineContext();
    }

}
