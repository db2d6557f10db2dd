// Debug proxy for a Node.js app in a container:
//   node RemoteDebug.js [-breakatentrypoint] [-machineport PORT] app.js [app arguments]
// starts the app with its debugger on a free loopback port and forwards the connections made to PORT
// (on every interface, or on REMOTE_DEBUG_LISTEN_HOST) to it, so a debugger outside the container reaches it.
'use strict';
var net = require('net');
var childProcess = require('child_process');

var args = process.argv.slice(2);
var breakAtEntryPoint = false;
var machinePort = 5858;
while (args.length > 0 && args[0].charAt(0) === '-') {
  var option = args.shift();
  if (option === '-breakatentrypoint') breakAtEntryPoint = true;
  else if (option === '-machineport') machinePort = parseInt(args.shift(), 10);
}

var probe = net.createServer().listen(0, '127.0.0.1', function () {
  var debugPort = probe.address().port;
  probe.close(function () {
    // The --debug protocol is gone since node 8, which has the inspector instead.
    var inspector = parseInt(process.versions.node, 10) >= 8;
    var flag = (inspector ? '--inspect' : '--debug') + (breakAtEntryPoint ? '-brk' : '') + '=' +
               (inspector ? '127.0.0.1:' : '') + debugPort;
    var child = childProcess.spawn(process.execPath, process.execArgv.concat([flag], args), {stdio: 'inherit'});
    child.on('exit', function (code) {
      process.exit(code === null ? 1 : code);
    });
    ['SIGINT', 'SIGTERM'].forEach(function (signal) {
      process.on(signal, function () {
        child.kill(signal);
      });
    });
    net.createServer(function (socket) {
      var target = net.connect(debugPort, '127.0.0.1');
      socket.pipe(target).pipe(socket);
      socket.on('error', function () { target.destroy(); });
      target.on('error', function () { socket.destroy(); });
    }).listen(machinePort, process.env.REMOTE_DEBUG_LISTEN_HOST || '0.0.0.0');
  });
});
