package il.co.dalvinor.ux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemGroupSearchAdapter;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ItemsCatalogPriceListListDialogAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.ItemsCatalog_SortType_Dialog;
import il.co.dalvinor.ux.sales.ItemsCatalog_ViewMode_Dialog;
import il.co.dalvinor.ux.sales.ItemsCataloge;

/**
 * Item upkeep (drawer 231): the items catalog without a document; tapping an item opens its
 * details with edit, and the add button opens DialogAddNewItem for a new item.
 */
public class ItemsCatalogActivity extends BaseActivity implements
        ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog,
        ItemsCatalog_SortType_Dialog.OnSortType_Dialog,
        ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
        ItemsCatalogPriceListListDialogAdapter.OnPriceListList_Dialog_Adapter,
        ItemDetails_Dialog.OnItemDetails_Dialog_Items_activity,
        DialogAddNewItem.OnSave,
        ItemGroupSearchAdapter.OnItemGroupSearch {

    private DialogAddNewItem dialogAddNewItem;
    // DialogAddNewItem announces a saved edit or picture with this broadcast: show the stored item
    private final BroadcastReceiver itemChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            catalog().reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Constants.setLanguage(getSharedPreferences("settings_preferences", MODE_PRIVATE).getString("prefered_language", "en"), this);
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.items_catalog_activity, null), Constants.ACTIVITY_ID_Items_catalog));
        Constants.initializeDrawer(this);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.items_catalog_container, new ItemsCataloge(), "itemCatalog").commit();
        findViewById(R.id.items_catalog_add_item).setOnClickListener(v -> openDialogAddNewItem(null));
        LocalBroadcastManager.getInstance(this).registerReceiver(itemChanged, new IntentFilter("update_image_finished"));
        Constants.dismissProgressBar();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(itemChanged);
        super.onDestroy();
    }

    private ItemsCataloge catalog() {
        ItemsCataloge fragment = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        return fragment != null ? fragment : new ItemsCataloge();
    }

    /** null item = a new item. */
    public void openDialogAddNewItem(Item item) {
        dialogAddNewItem = new DialogAddNewItem(this, item);
        dialogAddNewItem.show();
    }

    @Override
    public void onViewMode_Dialog_Dismissed(ItemViewObject item) {
        catalog().updateViewMode(item);
    }

    @Override
    public void onSortType_Dialog_Dismissed(int type) {
        catalog().sortItemsList(type);
    }

    @Override
    public void onGroups_Dialog_Adapter_Dismissed(int group_code) {
        catalog().getGroupItemsList(group_code);
    }

    @Override
    public void onPriceListList_Dialog_Adapter_Dismissed(int price_list_code) {
        catalog().setPriceList(String.valueOf(price_list_code));
    }

    @Override
    public void onItemDetails_Dialog_Dismissed(Item item, int position) {
        // the dialog hands over the new picture, or null when none was taken: then the stored link stays
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(this);
        if (item.getItemImageLink() != null && !item.getItemImageLink().isEmpty())
            handler.updateItemImageLink(item.getItemCode(), item.getItemImageLink());
        else if (handler.getItemByItemCode(item.getItemCode()) != null)
            item.setItemImageLink(handler.getItemByItemCode(item.getItemCode()).getItemImageLink());
        catalog().refreshAfterImage(item);
    }

    @Override
    public void onItemSave(Item item) {
        catalog().refreshAfterImage(item);
    }

    @Override
    public void onSelected(ItemGroup itemGroup) {
        if (dialogAddNewItem != null)
            dialogAddNewItem.updateItemGroupSelected(itemGroup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && dialogAddNewItem != null && dialogAddNewItem.isShowing())
            dialogAddNewItem.setImageIntoDialog(requestCode, data);
    }
}
