// A SimpleRecyclerView with a header, its rows from the /goods/list API.
var goods = [];
var list = activity.findViewById('goodsList');

list.setRecyclerOnHeaderBindListener(function (header) {
  header.findViewById('headerText').setText('共 ' + goods.length + ' 种商品');
});
// position is the adapter position: 0 is the header, so the first goods row is 1.
list.setOnItemBindListener(function (row, position) {
  var g = goods[position - 1];
  row.findViewById('itemName').setText(g.name + '  ' + g.spec);
  var stock = row.findViewById('itemStock');
  stock.setText('库存 ' + g.stock);
  stock.setTextColor(g.stock > 0 ? '#104498' : '#C13324');
  row.setOnClickListener(function () {
    Toast.showInfo(g.name + ' 在货位 ' + g.location);
  });
});

Http.api({
  api: '/goods/list', params: {}, showLoading: true,
  onSuccess: function (data) {
    console.log('goods loaded:', data.length);
    goods = data;
    list.setSimpleItemData(data);
  },
  onFailed: function (err) {
    console.warn('goods list failed', err.code, err.msg);
    Toast.showWarning(err.msg);
  }
});
