<html><head><link rel="stylesheet" href="style.css"></head>
<body class="page"><p>original</p></body></html>
