// Home page of the sample mini-app: tiles routing to the other pages and to a native screen.
console.log('home loaded', $pageId, $currentUser.username);
activity.findViewById('welcome').setText('你好，' + $currentUser.username + '（' + $currentUser.enterprisename + '）');
var counterResult = activity.findViewById('counterResult');

activity.findViewById('tileCounter').setOnClickListener(function () {
  // The counter's 完成并返回 sets its count as the result; leaving it by back gives none.
  Route.route('mini-app://net.selravex.t3/counter', {input: $currentUser.username}, function (code, value) {
    if (code == ACTIVITY_RESULT_OK) {
      counterResult.setText('计数器返回：' + value);
    } else {
      Toast.showInfo('计数器没有返回结果');
    }
  });
});
activity.findViewById('tileList').setOnClickListener(function () {
  Route.route0('mini-app://net.selravex.t3/simplelist');
});
activity.findViewById('tileQuery').setOnClickListener(function () {
  Route.route0('mini-app://net.selravex.t3/jianhuo');
});
activity.findViewById('tileNative').setOnClickListener(function () {
  Route.route0('t3://net.selravex.t3/page/home');
});

function openSetting() {
  Route.route0('t3://net.selravex.t3/page/setting');
}
activity.setMenuAction(openSetting);
