<!-- Stands in for the NTUH PatientActiveDrugUseList.aspx page (needs the login cookie), read by HealthDataFetcher.getDrugItem. -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>目前使用中藥物</title></head>
<body>
<img src="${base}/images/icon.jpg" alt="logo"><img src="${base}/images/icon.jpg" alt="banner">
<span id="Label1">資料更新日期：2024/05/01</span>
<table id="PatientDrugList">
<tr><th>圖片 <img src="${base}/images/icon.jpg" alt="sort"></th><th>藥名 <img src="${base}/images/icon.jpg" alt="sort"></th><th>用法</th></tr>
<tr>
<td><img src="${base}/images/drug1.jpg" alt="藥品外觀"></td>
<td><span id="PatientDrugList_ctl02_DrugComplexName">Panadol 500mg (Acetaminophen)</span> <img src="${base}/images/icon.jpg" alt="info"></td>
<td><span id="PatientDrugList_ctl02_UseWayInstruction">每日三次，每次一顆，飯後服用</span></td>
</tr>
<tr>
<td><img src="${base}/images/drug2.jpg" alt="藥品外觀"></td>
<td><span id="PatientDrugList_ctl03_DrugComplexName">Glucophage 500mg (Metformin)</span> <img src="${base}/images/icon.jpg" alt="info"></td>
<td><span id="PatientDrugList_ctl03_UseWayInstruction">每日兩次，每次一顆，早晚餐後</span></td>
</tr>
</table>
</body></html>
