/* JS SDK injected into every page of the web container: calls native actions through
   prompt("callNative", ...) and takes their answers through YA.callH5. */
(function (w) {
  if (w.YA) return;
  var callbacks = {};
  var seq = 0;
  w.YA = {
    version: "1.0.0",
    ready: true,
    call: function (service, action, args, callback) {
      var key = "ya_" + (++seq);
      callbacks[key] = callback;
      return w.prompt("callNative", JSON.stringify({
        cmd: { service: service, action: action }, key: key, args: args || {}
      }));
    },
    callH5: function (key, result) {
      var callback = callbacks[key];
      delete callbacks[key];
      if (callback) callback(result);
    },
    _setStatus: function (ready) {
      w.YA.ready = ready;
    }
  };
})(window);
