// The page side of the JS bridge. The app loads this file into the page when the page has
// loaded (it arrives as one line: no comments after code, every statement ends with ";").
// The page queues its messages and tells the app with yy://__QUEUE_MESSAGE__/; the app then calls
// _fetchQueue(), which returns the queue as yy://return/_fetchQueue/<JSON array, URL-encoded>.
// The app's messages and its answers arrive through _handleMessageFromNative(json).
// A call to the app: WebViewJavascriptBridge.callHandler('webviewBridge',
//     JSON.stringify({api: {method: 'getUserInfo', debug: false}, params: {}}), function (answer) {});
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var SCHEME = 'yy://';
    var QUEUE_HAS_MESSAGE = '__QUEUE_MESSAGE__/';
    var RETURN_DATA = 'return/';
    var sendMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = SCHEME + QUEUE_HAS_MESSAGE;
    }

    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = SCHEME + RETURN_DATA + '_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var responseCallback = function () {};
        if (message.callbackId) {
            var callbackResponseId = message.callbackId;
            responseCallback = function (responseData) {
                doSend({responseId: callbackResponseId, responseData: responseData});
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName]
                : WebViewJavascriptBridge._messageHandler;
        if (handler) {
            handler(message.data, responseCallback);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            WebViewJavascriptBridge._messageHandler = messageHandler;
        },
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
