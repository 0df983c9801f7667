// Counts clicks; the count is kept with Storage, and 完成并返回 hands it back to the caller as the result.
var KEY = 'counter.count';
var count = parseInt(Storage.read(KEY) || '0', 10);
var input = $data.input || '';
console.log('counter loaded, input:', input, 'count:', count);
if (input) activity.setTitle('计数器：' + input);
activity.findViewById('input').setText('输入：' + input);
var countView = activity.findViewById('count');

function show() {
  countView.setText(String(count));
}
show();

activity.findViewById('plus').setOnClickListener(function () {
  count++;
  Storage.save(KEY, String(count));
  show();
});
activity.findViewById('done').setOnClickListener(function () {
  activity.setResult(ACTIVITY_RESULT_OK, String(count));
  activity.finish();
});

function reset() {
  activity.showAlert({
    title: '清零', content: '确定把计数清零吗？', okText: '清零', cancelText: '取消',
    onConfirm: function () {
      count = 0;
      Storage.remove(KEY);
      show();
      Toast.showInfo('已清零');
    },
    onCancel: function () {}
  });
}
activity.setMenuAction(reset);
