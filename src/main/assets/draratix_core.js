/*
 * DraraTix core script: the half of the SDK that runs in its script engine.
 *
 * The native half calls the script-side objects defined here by name:
 *   InitializationController (as HYPRInitializationController), HYPRPlacementController,
 *   HYPRPresentationController, ViewModelController, ConsentController (as HYPRConsentController),
 *   RequestParameterManager (as HYPRRequestParameterManager), PreloadController (as
 *   HYPRPreloadController), HYPREventController,
 * and HYPRNetworkResponse, the callback whose name this script hands to each network request.
 * The script calls back the native globals: HYPRInitListener, HYPRPlacementListener,
 * HYPRPresentationListener, HYPRNativeNetworkController, HYPRNativeConsentController,
 * HYPRRequestParamListener, HYPRCacheListener and draraTixLocalStorage.
 * It reaches the ad server only through HYPRNativeNetworkController.sendRequest.
 */
(function (global) {
  // The version of this core script; the ad server announces a newer one with a higher version.
  var CORE_VERSION = 1;

  var serverUrl = null;
  var consentStatus = 0;
  var pendingRequests = {};
  var nextRequestId = 1;
  // Loaded ads by placement name: { offer: <offer object>, expiresAt: <ms or null> }
  var loadedAds = {};
  // The fullscreen presentation in progress: { placementName, offer, viewModelId, completed, rewarded }
  var presentation = null;
  var viewModels = {};
  var nextViewModelId = 1;

  // Values handed over from Java may be Java objects; give them as script strings.
  function text(value) {
    return value === null || value === undefined ? null : String(value);
  }

  function storedItem(key) {
    return text(draraTixLocalStorage.getItem(key)) || "";
  }

  // The app's identity and state, as every request to the ad server carries them.
  function appParameters() {
    return {
      app_id: storedItem("app_id"),
      user_id: storedItem("user_id"),
      sdk_version: storedItem("sdk_version"),
      consent: consentStatus,
      core_version: CORE_VERSION
    };
  }

  function query(parameters) {
    var parts = [];
    for (var key in parameters) {
      parts.push(encodeURIComponent(key) + "=" + encodeURIComponent(String(parameters[key])));
    }
    return parts.join("&");
  }

  // The error text of a failed response, holding its status code (e.g. "HTTP 406: ...").
  function describeFailure(response) {
    return "HTTP " + response.code + (response.error ? ": " + response.error : "");
  }

  function succeeded(response) {
    return response.code >= 200 && response.code <= 299;
  }

  /*
   * Sends one request through the native network controller; onDone gets
   * { code, body, headers } or { code, error }.
   */
  function send(method, url, body, onDone) {
    var id = String(nextRequestId++);
    pendingRequests[id] = onDone;
    var configuration = JSON.stringify({
      followRedirect: true,
      readTimeout: 30000,
      connectionTimeout: 30000,
      headers: body === null ? {} : { "Content-Type": "application/json" }
    });
    HYPRNativeNetworkController.sendRequest(id, url, body, method, configuration, "HYPRNetworkResponse");
  }

  global.HYPRNetworkResponse = function (id, response) {
    var onDone = pendingRequests[id];
    delete pendingRequests[id];
    if (onDone) {
      onDone(response);
    }
  };

  function post(path, payload) {
    send("POST", serverUrl + path, JSON.stringify(payload), function () {});
  }

  // ---- Initialization ---------------------------------------------------------------------

  /*
   * host is the ad server's "host" or "host:port". A loopback or emulator host address is
   * spoken to over http, any other over https.
   */
  function InitializationController(host) {
    var local = /^(localhost|127\.0\.0\.1|10\.0\.2\.2)(:|$)/.test(host);
    serverUrl = (local ? "http://" : "https://") + host;
    this.config = null;
  }

  // Asks the ad server for the app's configuration and placements.
  InitializationController.prototype.initialize = function () {
    var self = this;
    consentStatus = HYPRNativeConsentController.getConsentValue();
    send("GET", serverUrl + "/placements?" + query(appParameters()), null, function (response) {
      if (!succeeded(response)) {
        HYPRInitListener.handleInitializationError(describeFailure(response));
        return;
      }
      var config;
      try {
        config = JSON.parse(response.body);
      } catch (error) {
        HYPRInitListener.handleInitializationError("Invalid placements response: " + error);
        return;
      }
      self.config = config;
      if (config.enable_all_logs !== undefined) {
        HYPRInitListener.setEnableAllLogs(config.enable_all_logs === true);
      }
      if (config.sharing_endpoint) {
        HYPRInitListener.setSharingEndpoint(config.sharing_endpoint);
      }
      if (config.om_sdk) {
        HYPRInitListener.initializeOMSDK(config.om_sdk.url, config.om_sdk.partner_name, config.om_sdk.api_version);
      }
      var core = config.core_js;
      if (core && core.version > CORE_VERSION) {
        HYPRInitListener.onUpdateJavascript(core.url, core.checksum || 0, core.version);
        return;
      }
      self.placementsReceived();
      // The ad server went back to an older core script: the SDK goes back to its base one.
      if (core && core.version < CORE_VERSION) {
        HYPRInitListener.onRollbackJavascript();
      }
    });
  };

  InitializationController.prototype.placementsReceived = function () {
    HYPRInitListener.onPlacementsReceived(JSON.stringify(this.config.placements || []), this.config.placements_version || 0);
  };

  // The newer core script could not be loaded: this one goes on with the placements it has.
  InitializationController.prototype.javascriptUpgradeFailed = function (message) {
    if (this.config) {
      this.placementsReceived();
    } else {
      HYPRInitListener.handleInitializationError(message);
    }
  };

  global.InitializationController = InitializationController;

  // ---- Consent ----------------------------------------------------------------------------

  function ConsentController() {
    consentStatus = HYPRNativeConsentController.getConsentValue();
  }

  // Requests made from now on carry the new status.
  ConsentController.prototype.consentStatusChanged = function (status) {
    consentStatus = status;
  };

  global.ConsentController = ConsentController;

  // ---- Request parameters -------------------------------------------------------------------

  // preloadParameters: what the native cache holds ({} or { preloaded_ads: [...] }).
  function RequestParameterManager(preloadParameters) {
    this.preloadParameters = preloadParameters;
    this.vastCacheState = null;
  }

  RequestParameterManager.prototype.updateVastCacheState = function (state) {
    this.vastCacheState = state;
  };

  // The body of an ad request for a placement.
  RequestParameterManager.prototype.adRequestParameters = function (placementName) {
    var parameters = appParameters();
    parameters.placement = placementName;
    parameters.locale = text(HYPRRequestParamListener.getLocale());
    parameters.preload = this.preloadParameters;
    if (this.vastCacheState !== null) {
      parameters.vast_cache_state = this.vastCacheState;
    }
    return parameters;
  };

  global.RequestParameterManager = RequestParameterManager;

  // ---- Preloading ---------------------------------------------------------------------------

  // Created by the native preload controller with the screen's width and height (dp). It keeps
  // the preloaded web views' page URLs by view model id and the VAST ads the native cache holds
  // by id (first the ones it held at the start).
  function PreloadController(width, height) {
    this.width = width;
    this.height = height;
    this.preloads = {};
    this.vastAds = {};
    var cached = HYPRRequestParameterManager.preloadParameters.preloaded_ads || [];
    for (var i = 0; i < cached.length; i++) {
      this.vastAds[cached[i].identifier] = cached[i];
    }
  }

  PreloadController.prototype.nativePreloadDidRemove = function (viewModelIdentifier) {
    delete this.preloads[viewModelIdentifier];
  };

  // An mraid offer's player page is preloaded in a web view the native side keeps
  // ("storeInstance") for the view model that will show it; gives that view model's id. The page
  // loads once the view's web-view presenter is set.
  PreloadController.prototype.preloadWebView = function (placementName, url) {
    var id = createViewModel(placementName);
    viewModels[id].preloadUrl = url;
    this.preloads[id] = url;
    HYPRCacheListener.discard(id);
    return id;
  };

  // An ad answer names the VAST ads to preload ({id, vast_tag_url}): the cached ones it no longer
  // names are removed, and each named one goes to the native cache as an ad to preload.
  PreloadController.prototype.preloadVastAds = function (adsToPreload) {
    var named = {};
    for (var i = 0; i < adsToPreload.length; i++) {
      named[adsToPreload[i].id] = true;
    }
    for (var id in this.vastAds) {
      if (!named[id]) {
        delete this.vastAds[id];
        HYPRCacheListener.dispose(id);
      }
    }
    for (i = 0; i < adsToPreload.length; i++) {
      HYPRCacheListener.cancel(JSON.stringify(adsToPreload[i]));
    }
  };

  // The native cache's record of an ad to preload: its VAST tag is fetched, and the offer is
  // committed with the tag's VAST JSON, its media cached and the images it names cached; a tag
  // that fails to download or to parse (or names no media file) counts in its failure field.
  PreloadController.prototype.cachedVastOfferWithDirective = function (adToPreload, cachedAd) {
    this.vastAds[adToPreload.id] = cachedAd;
    send("GET", cachedAd.url, null, function (response) {
      var vast = null;
      if (!succeeded(response)) {
        cachedAd.tag_download_failures++;
      } else {
        try {
          vast = JSON.parse(response.body);
          if (!vast.media_file) {
            throw new Error("The VAST tag names no media file");
          }
          cachedAd.last_parse_date = new Date().toISOString();
          cachedAd.vastJSONString = response.body;
          cachedAd.mediaAssetURL = vast.media_file;
        } catch (error) {
          vast = null;
          cachedAd.tag_parse_failures++;
        }
      }
      HYPRCacheListener.setAdState(JSON.stringify(cachedAd), cachedAd.identifier);
      if (vast === null) {
        return;
      }
      HYPRCacheListener.setAdFlag(cachedAd.identifier, vast.media_file, false);
      if (vast.icon) {
        HYPRCacheListener.updateSize(vast.icon.url, vast.icon.width, vast.icon.height, null);
      }
      if (vast.companion) {
        HYPRCacheListener.updateAdLayout(vast.companion.url, vast.companion.width, vast.companion.height, null, null, null, null);
      }
    });
  };

  global.PreloadController = PreloadController;

  // ---- Placements -----------------------------------------------------------------------------

  function requestParameters(placementName) {
    if (typeof HYPRRequestParameterManager !== "undefined") {
      return HYPRRequestParameterManager.adRequestParameters(placementName);
    }
    var parameters = appParameters();
    parameters.placement = placementName;
    return parameters;
  }

  global.HYPRPlacementController = {
    // Asks the ad server for an ad; the placement listener hears whether one is available.
    loadAd: function (placementName) {
      send("POST", serverUrl + "/ads", JSON.stringify(requestParameters(placementName)), function (response) {
        if (!succeeded(response)) {
          HYPRPlacementListener.onLoadAdFailure(placementName, describeFailure(response));
          return;
        }
        var offer = null;
        if (response.code !== 204) {
          try {
            var answer = JSON.parse(response.body);
            offer = answer.ad || null;
          } catch (error) {
            HYPRPlacementListener.onLoadAdFailure(placementName, "Invalid ad response: " + error);
            return;
          }
          if (answer.ads_to_preload) {
            HYPRPreloadController.preloadVastAds(answer.ads_to_preload);
          }
        }
        if (offer === null) {
          delete loadedAds[placementName];
          HYPRPlacementListener.onLoadAdSuccess(placementName, false);
          return;
        }
        var expiresAt = offer.expires_in_seconds ? Date.now() + offer.expires_in_seconds * 1000 : null;
        loadedAds[placementName] = { offer: offer, expiresAt: expiresAt };
        if (offer.preload_player_url) {
          loadedAds[placementName].viewModelId = HYPRPreloadController.preloadWebView(placementName, offer.preload_player_url);
        }
        HYPRPlacementListener.onLoadAdSuccess(placementName, true);
      });
    },

    // True while a loaded ad waits to be shown; an ad past its time expires here.
    isAdAvailable: function (placementName) {
      var entry = loadedAds[placementName];
      if (!entry) {
        return false;
      }
      if (entry.expiresAt !== null && Date.now() >= entry.expiresAt) {
        delete loadedAds[placementName];
        HYPRPlacementListener.onAdExpired(placementName);
        return false;
      }
      return true;
    }
  };

  // ---- View models ----------------------------------------------------------------------------

  /*
   * A view model stands for one native view (offer, banner, overlay). The native side gives it
   * presenters and publishes its view's events to it by name.
   */
  function ViewModel(id, placementName) {
    this.id = id;
    this.placementName = placementName;
    this.presenter = null;
    this.webViewPresenter = null;
  }

  ViewModel.prototype.setPresenter = function (presenter) {
    this.presenter = presenter;
  };

  // A preloaded web view loads the page it was kept for.
  ViewModel.prototype.setWebViewPresenter = function (presenter) {
    this.webViewPresenter = presenter;
    if (this.preloadUrl) {
      presenter.setUrl(this.preloadUrl);
    }
  };

  ViewModel.prototype.unknownErrorOccurred = function (error) {
    post("/client_errors", { type: "view_model", message: String(error), severity: 2 });
  };

  function isPresenting(viewModel) {
    return presentation !== null && presentation.viewModelId === viewModel.id;
  }

  // The Open Measurement custom data of the shown offer's cached VAST video ("" when none).
  ViewModel.prototype.openMeasurementCustomData = function () {
    return isPresenting(this) && presentation.offer.om_custom_data || "";
  };

  // The shown offer's cached VAST video is not in the cache: the offer cannot be displayed.
  ViewModel.prototype.vastVideoNotFound = function () {
    if (isPresenting(this)) {
      HYPRPresentationListener.adDisplayError(presentation.placementName, "The offer's VAST video is not cached");
    }
    this.closeAd();
  };

  // The offer page tells (through its DraraTixAdEventBridge) that the offer was completed.
  ViewModel.prototype.adDidComplete = function () {
    if (isPresenting(this)) {
      presentation.completed = true;
    }
  };

  // The offer page tells that the user earned the offer's reward.
  ViewModel.prototype.payoutComplete = function () {
    if (isPresenting(this)) {
      HYPRPresentationController.adRewarded();
    }
  };

  // The offer page closes the offer.
  ViewModel.prototype.closeAd = function () {
    if (this.presenter !== null) {
      this.presenter.closeAdExperience();
    }
  };

  // The back key and the offer's close control: an offer with a cancellation_dialog ({message,
  // exit, continue}) asks the user first while it is not complete.
  ViewModel.prototype.onBackButtonPressed = function () {
    var dialog = isPresenting(this) && !presentation.completed ? presentation.offer.cancellation_dialog : null;
    if (dialog && this.presenter !== null) {
      this.presenter.showCancelDialog(dialog.message, dialog.exit, dialog["continue"]);
    } else {
      this.closeAd();
    }
  };

  ViewModel.prototype.nativeClosePressed = ViewModel.prototype.onBackButtonPressed;

  // The exit button of the offer's cancel dialog, the page's MRAID close and the OK of the error
  // dialog close the offer.
  ViewModel.prototype.cancelDialogExitPressed = ViewModel.prototype.closeAd;
  ViewModel.prototype.close = ViewModel.prototype.closeAd;
  ViewModel.prototype.onErrorDialogOKPressed = ViewModel.prototype.closeAd;

  // The page gives up on the offer (abort, args.data: where it was) or the offer viewer loses the
  // network: the error dialog tells the user.
  function showErrorDialog(message) {
    return function () {
      if (this.presenter !== null) {
        this.presenter.showErrorDialog(message);
      }
    };
  }

  ViewModel.prototype.abort = showErrorDialog("The offer could not be completed.");
  ViewModel.prototype.internetLossDetected = showErrorDialog("The internet connection was lost.");

  // A web traffic offer: the page starts it (args.data: {"pages": [url, ...], "min_time_per_page":
  // seconds, "thank_you_url": url}); each page shows for at least the minimum time, then Next (on
  // the last page Finish) goes on.
  ViewModel.prototype.startWebtraffic = function (args) {
    this.webTraffic = JSON.parse(args.data);
    if (this.presenter !== null) {
      this.presenter.showWebTrafficHeader(this.webTraffic.pages.length);
    }
    showWebTrafficPage(this, 0);
  };

  function showWebTrafficPage(viewModel, index) {
    viewModel.webTrafficPage = index;
    if (viewModel.presenter !== null) {
      viewModel.presenter.loadWebTrafficPage(viewModel.webTraffic.pages[index], index);
      viewModel.presenter.startCountDownTimer(viewModel.webTraffic.min_time_per_page);
    }
  }

  ViewModel.prototype.webTrafficPageMinTimeComplete = function () {
    if (this.presenter !== null) {
      if (this.webTrafficPage < this.webTraffic.pages.length - 1) {
        this.presenter.showNextButton();
      } else {
        this.presenter.showFinishButton();
      }
    }
  };

  ViewModel.prototype.didTapNext = function () {
    showWebTrafficPage(this, this.webTrafficPage + 1);
  };

  // The last page is done: the offer is complete, with its reward, and the thank-you page shows;
  // an offer that skips it closes instead.
  ViewModel.prototype.didTapFinish = function () {
    if (isPresenting(this) && this.presenter !== null) {
      HYPRPresentationController.adRewarded();
      if (presentation.offer.skip_thank_you_screen) {
        this.presenter.skipThankYouPage(true);
        this.closeAd();
      } else {
        this.presenter.loadThankYouPage(this.webTraffic.thank_you_url);
      }
    }
  };

  // The offer view going out of sight and back pauses and resumes the page's count-down.
  ViewModel.prototype.containerVisibleChange = function (args) {
    if (this.webTraffic && this.presenter !== null) {
      if (args.visible) {
        this.presenter.resumeCountDownTimer();
      } else {
        this.presenter.pauseCountDownTimer();
      }
    }
  };

  // The web view's back and forward state (from its page events) enables the header's buttons.
  ViewModel.prototype.navigationStateChanged = function (state) {
    if (this.webTraffic && this.presenter !== null) {
      this.presenter.setBackButtonEnabled(state.canGoBack);
      this.presenter.setForwardButtonEnabled(state.canGoForward);
    }
  };

  // The offer page is shown: the time spent on it is tracked when the offer names a viewing
  // (duration_sample_rate: the share of updates sent, -1 or absent for the SDK's default).
  ViewModel.prototype.pageReady = function () {
    if (isPresenting(this) && this.presenter !== null && presentation.offer.viewing_id) {
      var offer = presentation.offer;
      var sampleRate = offer.duration_sample_rate === undefined ? -1 : offer.duration_sample_rate;
      this.presenter.startCatalogDurationTracking(sampleRate, offer.viewing_token || "", offer.viewing_id);
    }
  };

  // The offer page starts (args.data: the session data JSON) and ends its Open Measurement session.
  ViewModel.prototype.startOMSession = function (args) {
    if (this.presenter !== null) {
      this.presenter.startOMSession(args.data);
    }
  };

  ViewModel.prototype.endOMSession = function () {
    if (this.presenter !== null) {
      this.presenter.endOMSession();
    }
  };

  // The page's bridges ask for device actions (args.data: the call's argument as text); the
  // presenter carries them out.
  function forwardToPresenter(method, convert) {
    return function (args) {
      if (this.presenter !== null) {
        this.presenter[method](convert ? convert(args.data) : args.data);
      }
    };
  }

  function isTrue(data) {
    return data === "true";
  }

  ViewModel.prototype.createCalendarEvent = forwardToPresenter("createCalendarEvent");
  ViewModel.prototype.storePicture = forwardToPresenter("storePicture");
  ViewModel.prototype.open = forwardToPresenter("showPlatformBrowser");
  ViewModel.prototype.playVideo = forwardToPresenter("showPlatformBrowser");
  ViewModel.prototype.presentDialog = forwardToPresenter("showDialog");
  ViewModel.prototype.useCustomClose = forwardToPresenter("useCustomClose", isTrue);
  ViewModel.prototype.setClosable = forwardToPresenter("setClosable", isTrue);

  // args.data: {"allowOrientationChange": "true"|"false", "forceOrientationChange": ...}
  ViewModel.prototype.setOrientationProperties = function (args) {
    var properties = JSON.parse(args.data);
    if (this.presenter !== null) {
      this.presenter.setOrientationProperties(isTrue(properties.allowOrientationChange), properties.forceOrientationChange);
    }
  };

  // The page asks for the camera or microphone: the presenter asks the user, and the answer
  // (permissionResponse) grants or denies the page's request.
  ViewModel.prototype.permissionRequest = function (request) {
    if (this.presenter !== null) {
      this.presenter.permissionRequest(JSON.stringify(request.permissions), request.permissionId);
    }
  };

  ViewModel.prototype.permissionResponse = function (response) {
    if (this.webViewPresenter !== null) {
      this.webViewPresenter.adjustPermissions(JSON.stringify(response));
    }
  };

  // The page's file chooser is answered with a picture from the camera ("" when none was taken).
  ViewModel.prototype.showFileChooser = function () {
    if (this.presenter !== null) {
      this.presenter.captureImage();
    }
  };

  ViewModel.prototype.imageCaptured = function (image) {
    if (this.webViewPresenter !== null) {
      this.webViewPresenter.onImageCaptured(image.url);
    }
  };

  // The shown offer's page alerts and confirms are shown natively (a banner's are answered at once).
  ViewModel.prototype.javaScriptAlertAttempt = function () {
    return isPresenting(this);
  };

  // A banner's view asks for its ad: it is fetched and put into the banner's web view.
  ViewModel.prototype.loadAd = function () {
    var self = this;
    send("POST", serverUrl + "/ads", JSON.stringify(requestParameters(self.placementName)), function (response) {
      var offer = null;
      try {
        offer = succeeded(response) && response.code !== 204 ? JSON.parse(response.body).ad : null;
      } catch (error) {
        offer = null;
      }
      if (offer && self.webViewPresenter !== null) {
        self.webViewPresenter.setUrl(offer.catalog_frame_url);
        if (self.presenter !== null) {
          self.presenter.loadAdSuccess();
          self.presenter.startVisibilityTracking(BANNER_VISIBILITY_INTERVAL_MS, BANNER_OPACITY_THRESHOLD);
        }
      } else if (self.presenter !== null) {
        self.presenter.loadAdFailed(succeeded(response) ? "No ad available" : describeFailure(response));
      }
    });
  };

  // How often a shown banner reports its layout, and the opacity (percent) its ancestors need.
  var BANNER_VISIBILITY_INTERVAL_MS = 1000;
  var BANNER_OPACITY_THRESHOLD = 50;

  // A banner's view reports its layout (isShown, visible and measured size, fully/mostly/off
  // screen, x, y, alpha, isOpaque); the latest one is kept.
  ViewModel.prototype.viewLayoutChange = function (layout) {
    this.layout = layout;
  };

  // A banner's page opens a link: the banner was clicked, and the link opens.
  var openLink = ViewModel.prototype.open;
  ViewModel.prototype.open = function (args) {
    if (this.banner && this.presenter !== null) {
      this.presenter.onAdClicked();
    }
    openLink.call(this, args);
  };

  // The close control of the SDK's own browser: the presenter removes the browser.
  ViewModel.prototype.clearBrowserRequest = function () {
    if (this.presenter !== null) {
      this.presenter.draraTixBrowserClosed();
    }
  };

  // A link the web view does not load itself (store link, telephone number) opens in another app.
  ViewModel.prototype.shouldRedirectURL = function (args) {
    if (this.presenter !== null) {
      this.presenter.openOutsideApplication(args.url);
    }
  };

  function createViewModel(placementName) {
    var id = "vm" + nextViewModelId++;
    viewModels[id] = new ViewModel(id, placementName);
    return id;
  }

  global.ViewModelController = {
    // A view model the native side made up its id for is created when first asked for.
    getViewModel: function (id) {
      if (!viewModels[id]) {
        viewModels[id] = new ViewModel(id, null);
      }
      return viewModels[id];
    },

    // Calls the view model's handler for the event, if it has one; args is an array.
    publishEvent: function (id, eventName, args) {
      var viewModel = this.getViewModel(id);
      var handler = viewModel[eventName];
      if (typeof handler === "function") {
        return handler.apply(viewModel, args || []);
      }
      return undefined;
    },

    removeViewModel: function (id) {
      delete viewModels[id];
    }
  };

  // ---- Presentation -----------------------------------------------------------------------------

  // The presentation is over: the ad is used up and the listener hears how it ended.
  function endPresentation() {
    var ended = presentation;
    presentation = null;
    delete loadedAds[ended.placementName];
    HYPRPlacementListener.onAdCleared(ended.placementName);
    if (ended.completed) {
      HYPRPresentationListener.adFinished(ended.placementName);
    } else {
      HYPRPresentationListener.adCanceled(ended.placementName);
    }
  }

  global.HYPRPresentationController = {
    // Shows the loaded ad of the placement in the native offer viewer.
    showFullscreenAd: function (placementName) {
      if (presentation !== null) {
        HYPRPresentationListener.adDisplayError(placementName, "An ad is already being shown");
        return;
      }
      if (!HYPRPlacementController.isAdAvailable(placementName)) {
        HYPRPresentationListener.adDisplayError(placementName, "No ad available for placement " + placementName);
        return;
      }
      var offer = loadedAds[placementName].offer;
      var viewModelId = loadedAds[placementName].viewModelId || createViewModel(placementName);
      // The offer's viewing, read by the native side (e.g. for the sharing tracking), and the
      // cached VAST ad it plays.
      viewModels[viewModelId].viewingId = offer.viewing_id || null;
      viewModels[viewModelId].vastAdId = offer.vast_ad_id || null;
      presentation = { placementName: placementName, offer: offer, viewModelId: viewModelId, completed: false };
      HYPRPresentationListener.adStarted(placementName);
      if (offer.required_info) {
        // The offer first asks the user for the information it requires (ui_components: the
        // form's and the no-ad screen's texts); the offer follows once it is given. An empty
        // list goes as no list, which the native side cancels.
        var requiredInfo = offer.required_info.length ? JSON.stringify(offer.required_info) : "";
        HYPRPresentationListener.showRequiredInfo(requiredInfo, JSON.stringify(offer.ui_components || {}));
        return;
      }
      HYPRPresentationListener.showOffer(viewModelId, offer.type || "offer", JSON.stringify(offer));
    },

    // The offer ran to its end: the user earns the offer's reward, if it has one.
    adRewarded: function () {
      if (presentation === null || presentation.rewarded) {
        return;
      }
      presentation.rewarded = true;
      presentation.completed = true;
      var reward = presentation.offer.reward;
      if (reward) {
        HYPRPresentationListener.adRewarded(presentation.placementName, reward.text || "", reward.value || 0);
      }
    },

    // The offer viewer went away; visible is false when nothing could be shown.
    adDismissed: function (visible) {
      if (presentation === null) {
        return;
      }
      if (!visible && !presentation.completed) {
        HYPRPresentationListener.adDisplayError(presentation.placementName, "The ad could not be displayed");
      }
      endPresentation();
    },

    requiredInfoPresentationCancelled: function () {
      if (presentation !== null) {
        endPresentation();
      }
    },

    // The user gave the required information: it goes to the server and the offer is shown, or
    // the no-ad screen when the server answers that the user does not qualify ({"eligible": false}).
    requiredInfoPresentationCompletedWithParams: function (params) {
      if (presentation === null) {
        return;
      }
      var shown = presentation;
      var body = JSON.stringify({ offer_id: shown.offer.id, params: params, user_id: storedItem("user_id") });
      send("POST", serverUrl + "/required_info", body, function (response) {
        if (presentation !== shown) {
          return;
        }
        var answer = {};
        try {
          answer = succeeded(response) ? JSON.parse(response.body) : {};
        } catch (error) {
          answer = {};
        }
        if (answer.eligible === false) {
          HYPRPresentationListener.showNoAd(JSON.stringify(shown.offer.ui_components || {}));
        } else {
          HYPRPresentationListener.showOffer(shown.viewModelId, shown.offer.type || "offer", JSON.stringify(shown.offer));
        }
      });
    },

    // A banner view for the placement: gives the id of its new view model.
    bindBannerViewModel: function (placementName) {
      var id = createViewModel(placementName);
      viewModels[id].banner = true;
      return id;
    }
  };

  // ---- Events -----------------------------------------------------------------------------------

  global.HYPREventController = {
    sendDurationUpdateTracking: function (token, duration, viewingId) {
      post("/tracking/duration", { token: token, duration: duration, viewing_id: viewingId });
    }
  };
})(this);
