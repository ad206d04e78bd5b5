/*
 * Batch-creates bill configurations, one for each chosen leaf expense type. On binding, a
 * multi-select tree of enabled expense types and a field entry of enabled field names are built.
 * The Select button merges the checked tree nodes into the selected-expense-type entry. Clicking a
 * row there selects or clears its descendant rows too. Save turns each leaf row into a
 * mem_billconfig record carrying a copy of the field entry's display and required flags, and saves
 * them all in one "save" operation. All handlers share their state through these two entries on
 * the data model.
 */
package kd.drp.mem.formplugin.basedata;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * <h1> 单据配置 新增动态表单的插件</h1>
 */
@SdkDeprecated
public class BillConfigBatchAddNewPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, RowClickEventListener, CellClickListener {

    Log log = LogFactory.getLog(BillConfigBatchAddNewPlugin.class);

    protected static final String TOOLBARAP    = "toolbarap";

    protected static final String BTN_SELECT   = "btnselect";
    protected static final String BTN_REMOVE   = "btnremove";
    protected static final String BTN_SAVE     = "btnsave";
    protected static final String BTN_SAVEANDNEW = "btnsaveandnew";

    protected static final String TREE_EXPENSETYPE     = "tree_expensetype";

    /**
     * Id of the synthetic tree root; it also seeds the parent lookup map when the tree is built.
     * It is stripped from the selection before ids are parsed as numbers, because it is not
     * numeric.
     */
    protected static final String ROOTNODE_ID = "rootNode_expensetype";

    /**
     * Key of the grid holding chosen expense types. Each row carries expensetypeid,
     * expensetypename, expensetypenumber (a dot-separated long number), parentid, isleaf,
     * costexecute and easnumber.
     */
    protected static String SELECTED_EXPENSETY_ENTRY   = "selectedexpensetyentry";
    protected static String FIELD_ENTRY = "fieldentry";

    /**
     * Row field names; the display and required flags are copied under the same names into the
     * saved configuration entries.
     */
    protected static final String PARENTID     = "parentid";
    protected static final String ISDISPLAY  = "isdisplay";
    protected static final String ISREQUIRED = "isrequired";


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        String entityName = changeSet[0].getDataEntity().getDataEntityType().getName();



    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {

    }

    /**
     * Toolbar item clicks route save and save-and-new through itemClick. The select and remove
     * buttons go through click. Row clicks on the selected-expense-type grid reach entryRowClick
     * and its cascade.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(TOOLBARAP);

        this.addClickListeners(BTN_SELECT);
        this.addClickListeners(BTN_REMOVE);

        EntryGrid grid = this.getView().getControl(SELECTED_EXPENSETY_ENTRY);
        grid.addRowClickListener(this);
    }

    /**
     * loadFieldentry must fill the field rows before setDateMustInputAndShow walks them. Rows set
     * directly on entities are not shown until FIELD_ENTRY is refreshed.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();

        loadFieldentry(model);

        this.buildTree_expensetype(model);

        this.getView().updateView(FIELD_ENTRY);

        //设置“业务日期”勾，并且不可用
        this.setDateMustInputAndShow();
    }

    /**
     * For field names whose number is entrybegindate or entryenddate, both flags are forced true
     * and both cells are locked. For the four item-related numbers, required is forced false and
     * only that cell is locked. Comparison uses the lowercased number, so "EntryBeginDate" also
     * matches.
     */
    private void setDateMustInputAndShow(){
        DynamicObjectCollection rows = this.getModel().getEntryEntity(FIELD_ENTRY);
        int rowIndex = 0;
        for (DynamicObject row: rows){
            Object fieldname = row.get("fieldname");
            if (fieldname instanceof DynamicObject){
                String number = ((DynamicObject)fieldname).getString("number").toLowerCase();
                if ("entrybegindate".equals(number) || "entryenddate".equals(number)) {
                    row.set(ISDISPLAY,true);
                    row.set(ISREQUIRED,true);
                    this.getView().setEnable(false,rowIndex,new String[]{ISDISPLAY});
                    this.getView().setEnable(false,rowIndex,new String[]{ISREQUIRED});
                } else if ("iteminfomodel".equals(number) || "itemclass".equals(number) || "itembrands".equals(number) || "assistunit".equals(number)){
                    row.set(ISREQUIRED,false);
                    this.getView().setEnable(false,rowIndex,new String[]{ISREQUIRED});
                }

            }
            // Incremented for every row, including rows without a field name, so setEnable keeps
            // pointing at the matching grid row.
            rowIndex++;
        }
        this.getView().updateView(FIELD_ENTRY);
    }

    /**
     * The root has an empty parent id and starts expanded. Multi-select lets btnSelect_click pick
     * up several nodes at once.
     */
    protected void buildTree_expensetype(IDataModel model) {
        // 构建tree对象
        TreeNode rootNode = new TreeNode("", ROOTNODE_ID, ResManager.loadKDString("费用类型","BillConfigBatchAddNewPlugin_0", "drp-mem-formplugin", new Object[0]), true);
        rootNode.setIsOpened(true);

        TreeView tree_expensetypeView = this.getControl(TREE_EXPENSETYPE);
        tree_expensetypeView.setMulti(true);

        tree_expensetypeView.addNode(rootNode);
        this.addNodes_expensetype(tree_expensetypeView, rootNode);
    }

    /**
     * Loads enabled expense types sorted by longnumber, then level. A prefix sorts first, so "01"
     * comes before "01!02" and a parent is normally built before its children. nodeMap maps each
     * id to its node so a child can find its already-built parent.
     */
    protected void addNodes_expensetype(TreeView treeView, TreeNode rootNode) {
        QFilter filter = new QFilter("enable", "=", "1");
        StringBuilder selector = new StringBuilder();
        selector.append("id,");
        selector.append("number,");
        selector.append("longnumber,");
        selector.append("name,");
        selector.append("parent,");
        selector.append("parent.id");
        Map<String, TreeNode> nodeMap = new HashMap<String, TreeNode>();
        nodeMap.put(ROOTNODE_ID, rootNode);
        DynamicObject[] documents = BusinessDataServiceHelper.load("mem_expensetype", selector.toString(),
                new QFilter[]{filter}, " longnumber asc,level asc");

        if (documents != null && documents.length != 0) {
            for (int i = 0; i < documents.length; i++) {
                DynamicObject info = documents[i];
                String parentId = info.getString("parent.id");
                String id = info.getString("id");
                String name = info.getString("name");
                String longNumber = info.getString("longnumber");

                // An expense type without a parent, or whose parent is not in the tree (a disabled
                // one), hangs directly under the synthetic root node.
                if (parentId == null || !nodeMap.containsKey(parentId))
                    parentId = ROOTNODE_ID;
                // The node records the adjusted parent id, so an orphan reports the root as its
                // parent; setData keeps the loaded record on the node.
                TreeNode newNode = new TreeNode(parentId, id, name);
                newNode.setLongNumber(longNumber);
                newNode.setData(info);
                newNode.setIsOpened(true);

                TreeNode parentNode = nodeMap.get(parentId);
                parentNode.addChild(newNode);
                // Registered only after it is attached, so later records whose parent is this id
                // can hang under it.
                nodeMap.put(id, newNode);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String eventKey = evt.getItemKey();
        // Both keys are tested separately; an unknown key does nothing.
        if (BTN_SAVE.equals(eventKey))
            this.btnSave_click(evt);
        if (BTN_SAVEANDNEW.equals(eventKey))
            this.btnSaveAndNew_click(evt);
    }

    @Override
    public void click(EventObject evt) {

        // Any click source is assumed to be a Control so its key can be read.
        String eventKey = ((Control) evt.getSource()).getKey();

        if (BTN_SELECT.equals(eventKey))
            this.btnSelect_click(evt);

        if (BTN_REMOVE.equals(eventKey))
            this.btnRemove_click(evt);
    }

    /**
     * Selecting or clearing a row applies the same state to every row under it, whose number starts
     * with that row's number and a dot, so "01" also covers "01.02" and "01.02.03", not "010".
     */
    protected void selectedExpensetyEntry_click(RowClickEvent evt) {

        // An index of -1 is ignored; only non-negative indexes reach the cascade.
        int rowIndex = evt.getRow();
        if (rowIndex == -1)
            return;
        if (rowIndex >= 0) {
            // 获取行的选择状态
            boolean isSelected = this.rowIsSelected(SELECTED_EXPENSETY_ENTRY, rowIndex);
            DynamicObject curRow = this.getModel().getEntryRowEntity(SELECTED_EXPENSETY_ENTRY, rowIndex);
            String curRowNumber = curRow.getString("expensetypenumber");

            // 获取已选择的行号
            List<Integer> selectRowList = this.getSelectedRowIndexList(SELECTED_EXPENSETY_ENTRY);
            int rowCount = this.getModel().getEntryRowCount(SELECTED_EXPENSETY_ENTRY);
            EntryGrid entry = this.getView().getControl(SELECTED_EXPENSETY_ENTRY);

            for (int i = 0; i < rowCount; i++) {
                DynamicObject dynObj = this.getModel().getEntryRowEntity(SELECTED_EXPENSETY_ENTRY, i);
                String number = dynObj.getString("expensetypenumber");
                // The clicked row matches by equality, so it is kept in step with its descendants.
                if (number.equals(curRowNumber) || number.startsWith(curRowNumber + ".")) {
                    if (isSelected) {
                        if (!selectRowList.contains(i)) {
                            selectRowList.add(i);
                        }
                    } else {
                        // Boxing selects List.remove(Object), which removes the value i; a plain
                        // int would call remove(int) and drop by position instead.
                        selectRowList.remove(Integer.valueOf(i));
                    }
                }
            }

            // The computed list replaces the grid's selection, with the clicked row also passed to
            // selectRows.
            int[] selectRows = Arrays.stream(selectRowList.toArray(new Integer[0])).mapToInt(Integer::valueOf).toArray();

            // 选中或取消所有子项
            entry.selectRows(selectRows, rowIndex);
        }
    }



    /**
     * Returns a mutable list, empty when the grid reports no selection, so callers can add to or
     * remove from it freely.
     */
    protected List<Integer> getSelectedRowIndexList(String entryName) {
        List<Integer> selectRowList = new ArrayList<>();
        EntryGrid list = this.getView().getControl(entryName);
        int[] rowIndexs = list.getSelectRows();
        if (rowIndexs != null) {
            for (int i = 0; i < rowIndexs.length; i++) {
                selectRowList.add(rowIndexs[i]);
            }
        }
        return selectRowList;
    }

    /**
     * Linear scan of the grid's selected indexes; returns false when nothing is selected.
     */
    protected boolean rowIsSelected(String entryName, int rowIndex) {
        EntryGrid list = this.getView().getControl(entryName);
        int[] rowIndexs = list.getSelectRows();
        if (rowIndexs != null) {
            for (int i = 0; i < rowIndexs.length; i++) {
                if (rowIndex == rowIndexs[i])
                    return true;
            }
        }
        return false;
    }

    /**
     * storeBill throws on an empty entry or a failed save, so the success tip and the clearing
     * below run only after a successful save.
     */
    protected void btnSaveAndNew_click(ItemClickEvent evt) {

        this.storeBill();
        this.getView().showTipNotification(ResManager.loadKDString("保存成功。","BillConfigBatchAddNewPlugin_1", "drp-mem-formplugin", new Object[0]));

        // 清空已配置费用类型
        this.getModel().deleteEntryData(SELECTED_EXPENSETY_ENTRY);

        // 清空已选字段信息
        int rowCount = this.getModel().getEntryRowCount(FIELD_ENTRY);
        // Only values change here, no rows are deleted, so the loop direction does not affect the
        // indexes.
        for(int i=rowCount-1;i>=0;i--){
            DynamicObject row = this.getModel().getEntryRowEntity(FIELD_ENTRY,i);
            row.set(ISDISPLAY,false);
            row.set(ISREQUIRED,false);
        }
        this.getView().updateView(FIELD_ENTRY);
        // the begin and end dates stay shown and required
        this.setDateMustInputAndShow();
    }

    /**
     * If storeBill throws, the tip is skipped and the form stays open with its data.
     */
    private void btnSave_click(ItemClickEvent evt) {
        this.storeBill();
        this.getView().showTipNotification(ResManager.loadKDString("保存成功。","BillConfigBatchAddNewPlugin_1", "drp-mem-formplugin", new Object[0]));
        this.getView().close();
    }


    /**
     * Only rows flagged isleaf with an id become configurations; parent categories are skipped. If
     * every row is a non-leaf, the list stays empty and invokeOperation throws its empty-data
     * error.
     */
    private void storeBill() {
        int rowCount = this.getModel().getEntryRowCount(SELECTED_EXPENSETY_ENTRY);
        if(0==rowCount)
            throw new KDBizException(ResManager.loadKDString("请选择费用类型。","BillConfigBatchAddNewPlugin_2", "drp-mem-formplugin", new Object[0]));

        List<DynamicObject> billList = new ArrayList<>();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            DynamicObject row = this.getModel().getEntryRowEntity(SELECTED_EXPENSETY_ENTRY,rowIndex);
            String expensetypeId = row.getString("expensetypeid");
            String expensetypeName = row.getString("expensetypename");

            boolean isleaf = row.getBoolean("isleaf");
            if (isleaf && expensetypeId != null) {
                DynamicObject billConfigInfo = BusinessDataServiceHelper.newDynamicObject("mem_billconfig");
                // The expense type reference is a new object filled with the row's id, number and
                // name rather than a record loaded from storage.
                DynamicObject expensetypeInfo = BusinessDataServiceHelper.newDynamicObject("mem_expensetype");
                expensetypeInfo.set("id", expensetypeId);
                expensetypeInfo.set("number", row.getString("expensetypenumber"));
                expensetypeInfo.set("name", expensetypeName);
                billConfigInfo.set("expensetype", expensetypeInfo);
                billConfigInfo.set("easnumber",row.get("easnumber"));
                billConfigInfo.set("costexecute",row.getBoolean("costexecute"));
                billConfigInfo.set("enabled","1");
                // Each configuration gets its own copy of the current field entry rows.
                this.storeEntry(billConfigInfo);
                billList.add(billConfigInfo);

            }
        }
        this.invokeOperation(billList.toArray(new DynamicObject[]{}),"save");

    }

    /**
     * The entity name comes from the first object, so every object must be of that same type. On
     * failure, messages from every validation error are joined, each followed by a comma. For
     * example, errors "A" and "B" with result message M give "M - A,B,"; with no validation
     * messages, only M is thrown.
     */
    public OperationResult invokeOperation(DynamicObject[] objs, String operation) throws KDBizException {

        if (objs == null || objs.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据为空，操作失败","BillConfigBatchAddNewPlugin_3", "drp-mem-formplugin", new Object[0]));
        } else {
            OperationResult result = OperationServiceHelper.executeOperate(operation,
                    objs[0].getDataEntityType().getName(), objs, OperateOption.create());
            if (!result.isSuccess()) {
                StringBuilder sb = new StringBuilder();
                List<ValidateResult> validResultList = result.getValidateResult().getValidateErrors();
                for (ValidateResult validation : validResultList) {
                    validation.getAllErrorInfo().forEach(info -> sb.append(info.getMessage()).append(','));
                }
                if (sb.length() == 0) {
                    throw  new KDBizException(result.getMessage());
                }else{
                    throw new KDBizException(MessageFormat.format("{0} - {1}",result.getMessage(),sb));
                }
            }
            return result;
        }
    }


    /**
     * Adds one configuration entry for each field row whose fieldname is set, copying its display
     * and required flags; rows without a field name are skipped.
     */
    protected void storeEntry(DynamicObject billConfigInfo) {
        DynamicObjectCollection entrys = (DynamicObjectCollection) billConfigInfo.get("mem_billconfigentrys");
        int rowCount = this.getModel().getEntryRowCount(FIELD_ENTRY);
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = this.getModel().getEntryRowEntity(FIELD_ENTRY, i);
            DynamicObject selectInfo = (DynamicObject) row.get("fieldname");
            if (selectInfo != null){
                DynamicObject entry = entrys.addNew();
                entry.set("fieldname",selectInfo);
                entry.set(ISDISPLAY,row.getBoolean(ISDISPLAY));
                entry.set(ISREQUIRED,row.getBoolean(ISREQUIRED));
                entry.setParent(billConfigInfo);
            }

        }
    }


    /**
     * 选择
     */
    protected void btnSelect_click(EventObject evt) {
        TreeView tree_expensetypeView = this.getControl(TREE_EXPENSETYPE);
        List<String> selectNodeIds = tree_expensetypeView.getTreeState().getSelectedNodeId();
        if (selectNodeIds == null || selectNodeIds.size() == 0)
            throw new KDBizException(ResManager.loadKDString("请选择要添加的费用类型!","BillConfigBatchAddNewPlugin_4", "drp-mem-formplugin", new Object[0]));

        // The root is removed because Long.parseLong would throw NumberFormatException on its id.
        selectNodeIds.removeIf(id -> id.equals(ROOTNODE_ID));
        List<Long> result = new ArrayList<Long>(selectNodeIds.size());
        for (int i = 0; i < selectNodeIds.size(); i++) {
            result.add(Long.parseLong(selectNodeIds.get(i)));
        }
        // 遍历当前单据，获取所有费用类型pk
        int rowCount = this.getModel().getEntryRowCount(SELECTED_EXPENSETY_ENTRY);
        Map<String, DynamicObject> oldRowMap = new HashMap<>(rowCount);
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = this.getModel().getEntryRowEntity(SELECTED_EXPENSETY_ENTRY, i);
            String id = row.getString("expensetypeid");
            // Existing ids are added so earlier choices survive the rebuild; the contains check
            // prevents loading the same type twice.
            if (id != null && !result.contains(Long.parseLong(id))) {
                result.add(Long.parseLong(id));
            }
            // Old row objects are kept by id before the entry is deleted, so their costexecute
            // value can be restored on the rebuilt rows.
            oldRowMap.put(id, row);
        }

        // 清空选择单据体数据
        this.getModel().deleteEntryData(SELECTED_EXPENSETY_ENTRY);

        QFilter[] filters = new QFilter[2];
        filters[0] = new QFilter("id", "in", result);
        StringBuilder selector = new StringBuilder();
        selector.append("id,");
        selector.append("number,");
        selector.append("longnumber,");
        selector.append("name,");
        selector.append("parent,");
        selector.append("parent.id,");
        selector.append("isleaf");
        // Sorting by longnumber places parents above their children in the rebuilt entry.
        DynamicObject[] documents = BusinessDataServiceHelper.load("mem_expensetype", selector.toString(), filters,
                " longnumber asc");

        if (documents != null && documents.length != 0) {

            for (int i = 0; i < documents.length; i++) {
                DynamicObject expensetype = documents[i];
                String longNumber = expensetype.getString("longnumber");
                if (longNumber != null)
                    longNumber = longNumber.replace('!', '.');

                int newRowIndex = this.getModel().createNewEntryRow(SELECTED_EXPENSETY_ENTRY);
                this.getModel().setValue("expensetypeid", expensetype.getPkValue(), newRowIndex);
                this.getModel().setValue("expensetypename", expensetype.get("name"), newRowIndex);

                this.getModel().setValue(PARENTID, expensetype.get("parent.id"), newRowIndex);
                this.getModel().setValue("isleaf", expensetype.get("isleaf"), newRowIndex);
                this.getModel().setValue("expensetypenumber", longNumber, newRowIndex);

                // Looked up by the key's string form, the same form read from expensetypeid when
                // the map was filled. Only costexecute is carried over from the old row.
                if (oldRowMap.containsKey(expensetype.getPkValue().toString())) {
                    DynamicObject oldRow = oldRowMap.get(expensetype.getPkValue().toString());
                    this.getModel().setValue("costexecute", oldRow.get("costexecute"), newRowIndex);
                }

            }
        }
    }

    /**
     * 移除
     */
    protected void btnRemove_click(EventObject evt) {
        // Throws when no row is selected, so the remove button never runs on an empty selection.
        EntryGrid list = this.getView().getControl(SELECTED_EXPENSETY_ENTRY);
        int[] rowIndexs = list.getSelectRows();
        if (rowIndexs == null || rowIndexs.length == 0)
            throw new KDBizException(ResManager.loadKDString("请选择要移除的行!","BillConfigBatchAddNewPlugin_5", "drp-mem-formplugin", new Object[0]));

        // 从大往小删除行，避免前面的行删除了，后面的行索引就变化了
        for (int i = rowIndexs.length - 1; i >= 0; i--) {
            int rowIndex = rowIndexs[i];
            this.getModel().deleteEntryRow(SELECTED_EXPENSETY_ENTRY, rowIndex);
        }
        // Refreshes the grid once, after all selected rows have been deleted.
        this.getView().updateView(SELECTED_EXPENSETY_ENTRY);
    }



    /**
     * Adds one row for each enabled mem_fieldname record, in sequence order, setting fieldname
     * directly on the row entity. No rows are added when none are enabled.
     */
    private void loadFieldentry(IDataModel model){
        //读取字段名称信息
        QFilter filter = new QFilter("enabled", "=", "1");
        StringBuilder selector = new StringBuilder();
        selector.append("id,");
        selector.append("number,");
        selector.append("name");
        DynamicObject[] documents = BusinessDataServiceHelper.load("mem_fieldname", selector.toString(),
                new QFilter[]{filter}, " sequence asc");

        if (documents==null || documents.length==0)
            return;

        for(int i=0;i<documents.length;i++){
            DynamicObject fieldNameInfo = documents[i];
            if (fieldNameInfo != null){
                int newRowIndex = model.createNewEntryRow(FIELD_ENTRY);
                DynamicObject row = model.getEntryRowEntity(FIELD_ENTRY,newRowIndex);
                row.set("fieldname",fieldNameInfo);
            }
        }

    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
    }

    /**
     * Registered only on the selected-expense-type grid, so every row click there runs the
     * descendant cascade.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        this.selectedExpensetyEntry_click(evt);
    }

    @Override
    public void cellClick(CellClickEvent evt) {

    }

    @Override
    public void cellDoubleClick(CellClickEvent event) {

    }
}
