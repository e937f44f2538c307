/*
 * Binds inspection groups and their checklist rows to an expandable list, letting the user tick
 * items, choose defect codes from database-backed pick lists, write notes and attach up to two
 * photos per row. The adapter holds the caller's group list and a parallel list of child lists,
 * indexed by the same group position, and edits the ChildDTO models in place from the listeners it
 * attaches in getChildView. One focused row, set through focusItem, is painted blue; the focus is
 * cleared when the user unchecks that row, picks a defect for it or opens the camera on it. Before
 * launching the camera it reports the row through the registered onSelectedChildNumber callback,
 * and on some devices it records a target file path that the activity reads back through
 * getmPicFilePath. Most changes end in notifyDataSetChanged, which rebuilds every visible row from
 * the models.
 */
package net.milavio.pqms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.MsgManager;
import net.milavio.common.photo;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.popdlg.DefectAdapter;

public class InspactionAdapter extends BaseExpandableListAdapter {

    public static LinearLayout liDynamicImage;
    AlertDialog.Builder mAlertBuilder;
    /**
     * The two photo slots in a row's photo layout; this length caps how many thumbnails are drawn,
     * matching the two-photo limit the camera button enforces.
     */
    private static final int[] imageViewID = {R.id.img_view_1, R.id.img_view_2};
    private LayoutInflater inflater;
    private ArrayList<GroupDTO> groups;
    /**
     * children.get(g) holds the rows of groups.get(g), so both lists must stay the same length and
     * in the same order.
     */
    private ArrayList<ArrayList<ChildDTO>> children;
    private Context context;
    private Activity act;
    public static final int GROUPID = 1000;
    public static final int CHILDID = 2000;

    private DefectAdapter mDefectAdapter;
    private String[] mInspectionCategory;

    /**
     * Registers the listener told which row a camera shot belongs to; with none set, the camera
     * still opens but no row is reported.
     */
    public void setOnSelectedChildNumber(onSelectedChildNumber selectedChild) {
        this.selectedNum = selectedChild;
    }

    /**
     * Keeps references to the given lists rather than copies, so reFresh empties the caller's own
     * lists; isGalaxyTab picks between the two layout families used by both row views.
     */
    public InspactionAdapter(Context context, Activity act, ArrayList<GroupDTO> groups,
                             ArrayList<ArrayList<ChildDTO>> children, boolean isGalaxyTab) {

        this.groups = groups;
        this.children = children;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.act = act;
        this.isGalaxyTab = isGalaxyTab;

        Log.e("JDOE", "[isGalaxyTab] : " + isGalaxyTab);
    }

    /**
     * Set only by the Complete button on the last row; nothing in this class sets it back to
     * false, so that button stays disabled for the life of the adapter, even after reFresh.
     */
    private boolean isComplete = false;

    public boolean getIsComplete() {
        return isComplete;
    }

    /**
     * Marks one row for the blue highlight and redraws the whole list so the old and new focused
     * rows are both repainted.
     */
    public void focusItem(int groupPosition, int childPosition) {
        this.focusGroupPosition = groupPosition;
        this.focusChildPosition = childPosition;
        this.notifyDataSetChanged();
    }

    /**
     * A value of -1 means no row is focused; the check, camera and pick-list handlers reset both
     * fields to -1 when they act on the focused row.
     */
    private int focusGroupPosition = -1;
    private int focusChildPosition = -1;

    /**
     * Path of the file created for the latest camera launch; it changes only on the device models
     * that receive EXTRA_OUTPUT, otherwise it keeps its previous value, empty at start.
     */
    public String getmPicFilePath() {
        return mPicFilePath;
    }

    public ArrayList<ArrayList<ChildDTO>> getAllList() {
        return children;
    }

    /**
     * Empties both lists in place, so getGroupCount returns 0 and the list shows nothing until the
     * caller refills them and calls reFresh2.
     */
    public void reFresh() {
        groups.clear();
        children.clear();
        this.notifyDataSetChanged();
    }

    public void reFresh2() {
        this.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public ChildDTO getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the model while group ids are plain positions; hasStableIds reports
        // true for both.
        return children.get(groupPosition).get(childPosition).getId();

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View v = convertView;
        final View parentview;
        final ChildDTO model = getChild(groupPosition, childPosition);

        // Only the very last row of the last group becomes the Complete row; it shows just the
        // item name, with no checkbox, defect fields or photos, whatever its model holds.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            if (isGalaxyTab) {
                v = inflater.inflate(R.layout.child_row2, null);
            } else {
                v = inflater.inflate(R.layout.child_row2_other, null);
            }

            TextView textview = (TextView) v.findViewById(R.id.itemList);
            final Button complete = (Button) v.findViewById(R.id.complete);
            textview.setText(model.getItemName());
            // Reflects the shared flag, so a rebuilt Complete row stays disabled once pressed.
            complete.setEnabled(!isComplete);
            complete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the inspection complete for the whole adapter; callers read the result
                    // through getIsComplete.
                    isComplete = true;
                    complete.setEnabled(!isComplete);

                    InspactionAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            // Every other row is inflated fresh and convertView is not reused, so visibility
            // changes and listeners from an earlier binding never carry over to this one.
            if (isGalaxyTab) {
                v = inflater.inflate(R.layout.child_row, null);
            } else {
                v = inflater.inflate(R.layout.child_row_other, null);
            }


            if (model != null) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.inspectionCheck);
                TextView childItem = (TextView) v.findViewById(R.id.itemList);
                View splitView = v.findViewById(R.id.splitBar);
                LinearLayout childCheckField = (LinearLayout) v.findViewById(R.id.field_checklist);
                TextView childCheck = (TextView) v.findViewById(R.id.checkList);

                LinearLayout liExpandedDefectView = (LinearLayout) v.findViewById(R.id.expandedDefectView);

                LinearLayout defectTop = (LinearLayout) liExpandedDefectView.findViewById(R.id.defect_top);
                EditText etComboInpectionCode = (EditText) defectTop.findViewById(R.id.etComboInspectionCode);
                EditText etComboIssue = (EditText) defectTop.findViewById(R.id.etComboIssue);
                EditText etComboProblem = (EditText) defectTop.findViewById(R.id.etComboProblem);
                EditText etComboLocation = (EditText) defectTop.findViewById(R.id.etComboLocation);

                LinearLayout defectBottom = (LinearLayout) liExpandedDefectView.findViewById(R.id.defect_bottom);
                EditText etNote = (EditText) defectBottom.findViewById(R.id.etNote);

                LinearLayout layoutPhoto = (LinearLayout) liExpandedDefectView.findViewById(R.id.photo);

                final Button btnCamera = (Button) layoutPhoto.findViewById(R.id.btnCamera);
                Button btnDelete = (Button) layoutPhoto.findViewById(R.id.btnDelete);

                etNote.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                    }
                });
                childItem.setText(model.getItemName());

                childCheck.setText(model.getCheckText());

                // The checkbox state is set before chHandler is attached further down, so filling
                // the row does not run the handler, which on an unchecked fold-type row would wipe
                // the defect data and photos.
                cb.setChecked(model.isCheckboxSelected());
                etComboInpectionCode.setText(model.getCategoryName());
                etComboIssue.setText(model.getIssueName());
                etComboProblem.setText(model.getProblemName());
                etComboLocation.setText(model.getLocationName());
                parentview = v;

                {// Note 컨트롤
                    // The text is set before the watcher is added, so the initial fill does not
                    // write back to the model.
                    etNote.setText(model.getNote());
                    etNote.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            model.setNote(s.toString());

                            // While the user types in the focused row, its blue highlight is
                            // replaced by translucent red when the item is required and by a
                            // transparent fill otherwise, without a full redraw.
                            if (groupPosition == focusGroupPosition && childPosition == focusChildPosition) {
                                if (model.getReqYN()) {
                                    parentview.setBackgroundColor(0x55FF0000);
                                } else {
                                    parentview.setBackgroundColor(0x00FF0000);
                                }
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }

                // The section of the row's group narrows every pick-list query made for this row.
                String sect = groups.get(groupPosition).getSect();

                createPopup(etComboInpectionCode, ChildDTO.DEFECT_CATEGORY, model, sect,
                        groupPosition, childPosition);
                createPopup(etComboIssue, ChildDTO.DEFECT_ISSUE, model, sect, groupPosition,
                        childPosition);
                createPopup(etComboProblem, ChildDTO.DEFECT_PROBLEM, model, sect, groupPosition,
                        childPosition);
                createPopup(etComboLocation, ChildDTO.DEFECT_LOCATION, model, sect, groupPosition,
                        childPosition);

                // Built for every row but attached only for view types 1 and 2, the only types
                // that keep a working checkbox.
                OnCheckedChangeListener chHandler = new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // 키보드가 나와있다면 닫기
                        View currentFocus = ((Activity) context).getCurrentFocus();

                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }

                        model.setCheckboxSelected(isChecked);

                        // Unchecking the focused row drops the focus so the next redraw does not
                        // paint it blue.
                        if (!isChecked) {
                            if (focusChildPosition == childPosition && focusGroupPosition == groupPosition) {
                                focusChildPosition = -1;
                                focusGroupPosition = -1;
                            }

                        }
                        // Only fold-type rows tie their expanded defect area to the checkbox;
                        // other rows just store the checked state and are not redrawn by this
                        // handler.
                        if (model.getfoldYN()) {
                            model.setFold(isChecked);

                            // 체크 해제 시 입력 내용과 사진 파일을 지움
                            if (!isChecked) {

                                model.setCategory("", "");
                                model.setIssue("", "");
                                model.setLocation("", "");
                                model.setProblem("", "");
                                model.setNote("");

                                // Photo files are deleted from storage before the list is dropped,
                                // so an unchecked row leaves no image files behind; entries whose
                                // file is already missing are skipped.
                                if (model.getPhotoCount() > 0) {
                                    ArrayList<photo> photos = model.getDefectPhotoList();
                                    for (int i = 0; i < photos.size(); i++) {
                                        File f = new File(photos.get(i).photoUri);
                                        if (f.exists()) {
                                            Log.i("MROE", "file delete");
                                            f.delete();
                                        }
                                    }
                                    model.setDefectPhotoList(null);
                                }
                            }
                            // The redraw shows or hides the expanded defect area according to the
                            // new fold state.
                            InspactionAdapter.this.notifyDataSetChanged();
                        }

                    }
                };

                Log.i("[Inspection Adapter]", "Check Text : " + model.getDefectType());

                // Type 1 keeps only the photo area, type 2 keeps the pick lists without the note,
                // type 3 keeps the note without the pick lists, and any other type keeps both.
                switch (model.getDefectType()) {
                    // Defect Type 에 따른 layout 변경
                    case 1:
                        defectTop.setVisibility(View.GONE);
                        defectBottom.setVisibility(View.GONE);
                        break;
                    case 2:
                        defectBottom.setVisibility(View.GONE);
                        break;
                    case 3:
                        defectTop.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                {
                    // Rows without photo support lose the photo area entirely; photo rows get
                    // thumbnails and button handlers only when they are fold-type or currently
                    // open.
                    if (model.getPhotoYN()) {
                        if (model.getfoldYN() || model.isFold()) // 사진관련 layout 표시
                        {
                            for (int i = 0; i < imageViewID.length; i++) {
                                ImageView imgview = (ImageView) layoutPhoto.findViewById(imageViewID[i]);

                                // A slot shows photo i only when the list exists, holds more than
                                // i entries and entry i is set; for example with one photo, slot 0
                                // shows it and slot 1 is cleared.
                                if (model.getDefectPhotoList() != null && model.getPhotoCount() > i
                                        && model.getDefectPhotoList().get(i) != null) {

                                    final int index = i;
                                    imgview.setImageBitmap(model.getDefectPhotoList().get(i).bitmap);
                                    imgview.setBackgroundColor(Color.BLUE);

                                    // Blue marks a photo picked for deletion, black an unpicked
                                    // one.
                                    if (model.getDefectPhotoList().get(index).isSeleted) {
                                        imgview.setBackgroundColor(Color.BLUE);
                                    } else {
                                        imgview.setBackgroundColor(Color.BLACK);
                                    }

                                    imgview.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // Tapping toggles the pick on the model and recolors
                                            // just this thumbnail, so the choice survives later
                                            // redraws without needing one now.
                                            model.getDefectPhotoList().get(index).isSeleted = !model.getDefectPhotoList().get(index).isSeleted;

                                            if (model.getDefectPhotoList().get(index).isSeleted) {
                                                imgview.setBackgroundColor(Color.BLUE);
                                            } else {
                                                imgview.setBackgroundColor(Color.BLACK);
                                            }
                                        }
                                    });

                                } else {
                                    // Empty slots are blank and, since the row was freshly
                                    // inflated, carry no click handler.
                                    imgview.setImageBitmap(null);
                                    imgview.setBackgroundColor(0x00FFFFFF);
                                }
                            }

                            btnCamera.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (focusGroupPosition == groupPosition && focusChildPosition == childPosition) {
                                        focusChildPosition = -1;
                                        focusGroupPosition = -1;
                                    }

                                    // Refuses a third photo with a dialog, since a row has only
                                    // two thumbnail slots.
                                    if (model.getPhotoCount() >= 2) {
                                        MsgManager.showDialog(act, "Glovis PQMS",
                                                "You no longer have a subscription to this Inspeact Item." // 더 이상 사진을 추가할 수 없습니다.
                                                , null);
                                        return;
                                    }

                                    {
                                        // The row is reported before the camera starts so the
                                        // activity can attach the returned image to it when the
                                        // result for request code 0 arrives.
                                        if (selectedNum != null) {
                                            selectedNum.onSelectedChildNumber(groupPosition, childPosition);
                                        }

                                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        // The model string from DeviceUtils must equal one of the
                                        // listed names exactly; only then is a target file created
                                        // and its path kept in mPicFilePath, while every other
                                        // model launches the camera with no target file.
                                        String strDeviceInfo = DeviceUtils.getDeviceInfo(DeviceUtils.MODEL);
                                        Log.i("rlee", "pic output2.3.3.3 -- deviceModel: " + strDeviceInfo);
                                        // 이 단말들은 촬영 결과를 지정한 파일로 저장하도록 함
                                        if (strDeviceInfo.equals("BP30") || strDeviceInfo.equals("XT2") || strDeviceInfo.equals("XT30") ||
                                                strDeviceInfo.equals("TC57") || strDeviceInfo.equals("TC26") || strDeviceInfo.equals("TC27") || strDeviceInfo.equals("PM80") ||
                                                strDeviceInfo.equals("CipherLab RS30")) {

                                            File photo = getNewPixFile();
                                            // If no file could be made, the camera still starts,
                                            // just without a target path.
                                            if (photo != null) {
                                                try {
                                                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo) );
                                                    Log.i("rlee", "pic putExtra");
                                                } catch (Exception ex) {
                                                    Log.i("rlee", "pic putExtra -- error: " + ex.getMessage());
                                                }
                                            }
                                        }
                                        act.startActivityForResult(i, 0);
                                    }
                                }
                            });

                            btnDelete.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A first pass only asks whether any photo is picked; with
                                    // none picked, pressing Delete does nothing and no dialog
                                    // appears.
                                    boolean isSeleted = false;

                                    for (int i = model.getPhotoCount() - 1; i >= 0; i--) {
                                        if (model.getDefectPhotoList().get(i).isSeleted) {
                                            isSeleted = true;
                                            break;
                                        }
                                    }

                                    if (isSeleted) {
                                        MsgManager.showDialogYesNo(context, context.getString(R.string.msg_image_delete_question), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Removal runs from the last index down so each
                                                // removal shifts only entries already visited; with
                                                // picks at 0 and 1, i=1 removes the second photo and
                                                // then i=0 the first, whereas counting up would miss
                                                // the photo that slid into index 0.
                                                for (int i = model.getPhotoCount() - 1; i >= 0; i--) {
                                                    if (model.getDefectPhotoList().get(i).isSeleted) {
                                                        model.removeDefectPhoto(i);
                                                    }
                                                }
                                                InspactionAdapter.this.notifyDataSetChanged();
                                            }
                                        }, null);
                                    }
                                }
                            });

                        }
                    } else {
                        layoutPhoto.setVisibility(View.GONE);
                    }

                }

                // View type 1 has no break, so after hiding the split bar and check text it also
                // gets type 2's checkbox setup; type 4 likewise falls into type 3, giving a bold
                // header-style row with no checkbox; other types keep the checkbox visible but
                // attach no check handler.
                switch (model.getViewType()) {
                    case 1:
                        splitView.setVisibility(View.GONE);
                        childCheckField.setVisibility(View.GONE);

                    case 2:

                        // Rows with a defect type above 1 get the alternate checkbox drawable.
                        if (model.getDefectType() > 1) {
                            cb.setButtonDrawable(R.drawable.selector_checkbox_w);
                        } else {
                            cb.setButtonDrawable(R.drawable.selector_checkbox);
                        }

                        // This listener only plays the click sound; state changes go through
                        // chHandler.
                        cb.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                            }
                        });
                        cb.setOnCheckedChangeListener(chHandler);

                        break;
                    case 4: {// bold 타입
                        // Wraps the name already set on the row, so an item named Brakes shows as
                        // "   < Brakes >" in bold.
                        SpannableString spanString = new SpannableString(
                                "   < " + childItem.getText().toString() + " >");
                        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                        childItem.setText(spanString);
                    }
                    case 3:
                        splitView.setVisibility(View.GONE);
                        childCheckField.setVisibility(View.GONE);
                        cb.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // The defect area is hidden for a closed row, and also for an open row without
                // photo support and with defect type 0; for example that open row with type 2
                // instead would show its pick lists.
                if (!model.isFold() || (!model.getPhotoYN() && model.getDefectType() == 0)) {
                    liExpandedDefectView.setVisibility(View.GONE);
                }
                Log.i("CHILD", String.format("%d,%d REQ : %s", groupPosition, childPosition, model.getReqYN() ? "Y" : "N"));

                // Background priority: the focused row is translucent blue, else an open required
                // row is translucent red, else transparent.
                if (focusChildPosition == childPosition && focusGroupPosition == groupPosition) {

                    v.setBackgroundColor(0x550000FF);
                } else {
                    if (model.getReqYN() && model.isFold()) {
                        v.setBackgroundColor(0x55FF0000);

                    } else {
                        v.setBackgroundColor(0x00FFFFFF);
                    }
                }
            }
        }
        return v;
    }

    private String mPicFilePath = "";
    /**
     * Creates an empty, uniquely named JP_*.jpg file under DCIM/Camera on mounted external storage
     * and stores its path in mPicFilePath; when storage is not mounted storageDir stays null and
     * File.createTempFile uses the system temp directory instead. Any exception is logged and null
     * returned, leaving mPicFilePath unchanged.
     */
    private File getNewPixFile() {
        File pix = null;
        try {
            String imageFileName = "JP_";
            File storageDir = null;

            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                storageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                if (storageDir != null) {
                    // mkdirs also returns false when the directory already exists, so only a
                    // directory that is still missing is logged as a failure.
                    if (!storageDir.mkdirs()) {
                        if (!storageDir.exists()){
                            Log.d("Camera Dir", "Failed to create directory");
                        }
                    }
                }
            } else {
                Log.v("rlee",
                        "External storage is not mounted READ/WRITE.");
            }

            pix = File.createTempFile(imageFileName, ".jpg", storageDir);
            mPicFilePath = pix.getAbsolutePath();

            Log.i("rlee", "pic file mPicFilePath:" + mPicFilePath);
        } catch (Exception ex) {
            Log.i("rlee", "Error pix file: " + ex.getMessage());
        }

        return pix;
    }

    // 현재 보는 사진의 그룹과 차일드 넘버를 전달하기 위한 인터페이스
    interface onSelectedChildNumber {
        /**
         * Called with the row positions just before the camera is launched for that row.
         */
        public void onSelectedChildNumber(int groupPosition, int childPosition);
    }

    private onSelectedChildNumber selectedNum = null;

    public EditText seletedEt = null;

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes children has one list per group, at the same index as groups.
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {

        return groups.get(groupPosition).getName();

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // Group rows, unlike child rows, reuse convertView and only rewrite the group name.
        View v = convertView;
        String d = getGroup(groupPosition);
        if (v == null) {
            if (isGalaxyTab) {
                v = inflater.inflate(R.layout.group_row, null);
            } else {
                v = inflater.inflate(R.layout.group_row_other, null);
            }
        }
        TextView tv = (TextView) v.findViewById(R.id.groupName);
        tv.setText(d);
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public String[] getInspectCategory() {
        return mInspectionCategory;
    }

    /**
     * Holds the defect field whose pick list was tapped; set on click and cleared after a choice
     * is made.
     */
    EditText seletedTbx = null;
    private LinearLayout note = null;
    private boolean isGalaxyTab = false;

    /**
     * Makes a defect field open a searchable pick list when tapped; searchType decides which
     * defect list DBHelper returns, filtered by the group section and the row's current category
     * and issue ids.
     */
    private void createPopup(final EditText et, final int searchType,
                             final ChildDTO model, final String sect, final int groupPosition, final int childPosition) {
        et.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seletedTbx = (EditText) v;
                View customView = act.getLayoutInflater().inflate(
                        R.layout.alert_custom_view, null);

                EditText etSearchText = (EditText) customView.findViewById(R.id.etSearchText);

                etSearchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke queries again with the typed text and replaces the
                        // contents of the adapter held in mDefectAdapter.
                        mDefectAdapter.setData(DBHelper.getDefectList(searchType, s.toString(),
                                context, sect, model.getCategoryID(), model.getIssueID()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // mDefectAdapter is a single field, so the search watcher and the choice handler
                // act on the adapter of the most recently opened dialog.
                mAlertBuilder = new AlertDialog.Builder(act);

                mDefectAdapter = new DefectAdapter(DBHelper.getDefectList(searchType, "", context, sect, model.getCategoryID(), model.getIssueID()), context);

                mAlertBuilder.setAdapter(mDefectAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (groupPosition == focusGroupPosition && childPosition == focusChildPosition) {
                            focusChildPosition = -1;
                            focusGroupPosition = -1;
                        }
                        // The row's chosen category and issue filter its own later lookups.
                        model.setDefct(mDefectAdapter.getItem(item).get("DEFECT_CD"), mDefectAdapter.getItem(item).get("DEFECT_NM"), searchType);
                        dialog.dismiss();
                        onKeyboardHide();
                        seletedTbx = null;

                        InspactionAdapter.this.notifyDataSetChanged();
                    }
                });

                mAlertBuilder.setTitle("Please choose one of the following options...");
                mAlertBuilder.setView(customView);
                mAlertBuilder.create();
                mAlertBuilder.show();
            }
        });
    }


    /**
     * Sets the activity window to keep the soft keyboard hidden; nothing in this class restores
     * the previous input mode afterwards.
     */
    private void onKeyboardHide() {
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
