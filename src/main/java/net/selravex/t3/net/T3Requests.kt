package net.selravex.t3.net

private const val baseUrl = "https://api.example"

private const val typeWithoutLogin = 0
private const val typeLogin = 1
private const val typeAuthToken = 2

private const val paramAppKey = "appkey"
private const val paramTimestamp = "timestamp"
private const val paramToken = "token"
private const val paramSign = "sign"
