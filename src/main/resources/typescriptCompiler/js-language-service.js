// The project's JS language service process, started as `node js-language-service.js -id=N`.
// Handshake: prints "N ready", reads one line {"serverFolderPath", "pluginName", "sessionId"},
// loads <pluginName>-plugin.js with that state and prints "N ready" again (or "N error<text>").
// Then each stdin line is a request {"seq", "command", "arguments"}, answered by one stdout line
// {"seq", "command", "success", "body"} (or "message" when the plugin throws).
'use strict';
const path = require('path');
const readline = require('readline');

const idArg = process.argv.find(arg => arg.startsWith('-id='));
const id = idArg ? idArg.substring(4) : '0';
let plugin = null;

function send(line) {
  process.stdout.write(line + '\n');
}

function onState(line) {
  try {
    const state = JSON.parse(line);
    plugin = require(path.join(__dirname, state.pluginName + '-plugin.js')).create(state);
    send(id + ' ready');
  }
  catch (e) {
    send(id + ' error' + String(e && e.message || e).replace(/\s+/g, ' '));
  }
}

function onRequest(line) {
  let request;
  try {
    request = JSON.parse(line);
  }
  catch (e) {
    return;
  }
  const answer = {seq: request.seq, command: request.command};
  try {
    const handler = plugin.commands[request.command];
    if (!handler) throw new Error('Unknown command: ' + request.command);
    answer.body = handler(request.arguments || {});
    answer.success = true;
  }
  catch (e) {
    answer.success = false;
    answer.message = String(e && e.stack || e);
  }
  send(JSON.stringify(answer));
}

readline.createInterface({input: process.stdin}).on('line', line => {
  if (!line.trim()) return;
  if (plugin === null) onState(line);
  else onRequest(line);
}).on('close', () => process.exit(0));

send(id + ' ready');
