// Loads the core modules named by the arguments, so that their scripts exist in the VM, tells the
// IDE it is ready and stays alive until the IDE has read the sources through the debugger.
process.argv.slice(2).forEach(function (name) {
  try {
    require(name);
  }
  catch (e) {
    console.log('cannot load core module ' + name + ': ' + e.message);
  }
});
console.log('@debugger: core modules loaded, ready for communication');
setInterval(function () {}, 60 * 60 * 1000);
