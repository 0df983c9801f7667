// Goods query by code: typed (query button) or scanned by the hardware scanner.
var codeView = activity.findViewById('code');
var resultView = activity.findViewById('result');

function query(code) {
  code = String(code).trim();
  if (!code) {
    Toast.showWarning('请输入商品条码');
    return;
  }
  console.log('query goods', code);
  resultView.setText('');
  Http.api({
    api: '/goods/query', params: {code: code}, showLoading: true,
    onSuccess: function (g) {
      resultView.setText('商品：' + g.name + '\n规格：' + g.spec + '\n库存：' + g.stock + '\n货位：' + g.location);
    },
    onFailed: function (err) {
      Toast.showWarning(err.msg);
    }
  });
}

activity.findViewById('query').setOnClickListener(function () {
  query(codeView.getText());
});
// The manifest's map names the scanner broadcast; each scanned code arrives here.
activity.setScannerCallback(function (code) {
  codeView.setText(code);
  query(code);
});
