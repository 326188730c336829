/* Open-platform JS SDK: calls the "oxm" actions through prompt("callNative", ...) and takes
   their answers through _xmJsBridge.callH5. */
(function (w) {
  if (w._xmJsBridge) return;
  var callbacks = {};
  var seq = 0;
  w._xmJsBridge = {
    call: function (service, action, args, callback) {
      var key = "xm_" + (++seq);
      callbacks[key] = callback;
      return w.prompt("callNative", JSON.stringify({
        cmd: { service: service, action: action, version: "oxm" }, key: key, args: args || {}
      }));
    },
    callH5: function (key, result) {
      var callback = callbacks[key];
      delete callbacks[key];
      if (callback) callback(result);
    }
  };
})(window);
