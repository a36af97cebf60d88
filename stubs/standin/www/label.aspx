<!-- Stands in for a page read by HealthDataFetcher.getLabelText (id="Label1"). -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>藥品資料</title></head>
<body><span id="Label1">藥品資料更新：2024/05/01</span></body></html>
