// Stand-in for the host's JavaScript/TypeScript parser: the real typescript package prints each full syntax tree as JSON.
// Reads one request per line, {"name": file name, "text": source}; answers one line per request:
// {k: kind, s: start, e: end, r: role (the parent's property holding the node), c: children incl. tokens}; the root's d
// counts the syntax errors.
const ts = require('typescript');
const names = [];
for (const [name, value] of Object.entries(ts.SyntaxKind)) {
  if (typeof value === 'number' && !/^(First|Last)/.test(name)) names[value] = name;
}
const kinds = {'.ts': ts.ScriptKind.TS, '.tsx': ts.ScriptKind.TSX, '.jsx': ts.ScriptKind.JSX, '.mts': ts.ScriptKind.TS, '.cts': ts.ScriptKind.TS};

function roles(node) {
  const map = new Map();
  for (const key of Object.keys(node)) {
    const value = node[key];
    if (key === 'parent' || key === 'jsDoc' || !value || typeof value !== 'object') continue;
    if (Array.isArray(value)) {
      if (value.pos !== undefined) map.set(value.pos + ':' + value.end, key);
      for (const item of value) if (item && typeof item.kind === 'number') map.set(item, key);
    } else if (typeof value.kind === 'number') {
      map.set(value, key);
    }
  }
  return map;
}

function tree(node, sf, parentRoles) {
  const out = {k: names[node.kind], s: node.getStart(sf), e: node.end};
  const list = node.kind === ts.SyntaxKind.SyntaxList;
  const role = parentRoles && parentRoles.get(list ? node.pos + ':' + node.end : node);
  if (role) out.r = role;
  const children = node.getChildren(sf).filter(c => !ts.isJSDoc(c));
  if (children.length) {
    const own = list ? parentRoles : roles(node);
    out.c = children.map(c => tree(c, sf, own));
  }
  return out;
}

require('readline').createInterface({input: process.stdin}).on('line', line => {
  const request = JSON.parse(line);
  const ext = /\.[^.]*$/.exec(request.name);
  const sf = ts.createSourceFile(request.name, request.text, ts.ScriptTarget.Latest, false,
                                 (ext && kinds[ext[0]]) || ts.ScriptKind.JS);
  process.stdout.write(JSON.stringify(Object.assign(tree(sf, sf, null), {d: sf.parseDiagnostics.length})) + '\n');
}).on('close', () => process.exit(0));
