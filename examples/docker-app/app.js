console.log('Hello from ' + process.argv[1] + ' in ' + process.cwd());
console.log('NODE_ENV=' + process.env.NODE_ENV + ', JETBRAINS_REMOTE_RUN=' + process.env.JETBRAINS_REMOTE_RUN);
