/*
 * Edits a lease demand together with its customer, in one of two modes. renderData reads the
 * "demandId", "customerID" and "action" extras, and the action ("create" or "edit") picks both how
 * the form is prefilled and which submit routine the save button runs. Pickers take their options
 * from App dictionaries, and the district list comes from MyCache. On save, the phone numbers are
 * checked and the customer is found, created or updated. The LeaseDemand row is then written
 * through YSQLiteDatabase, LeaseDemandSyncService is started and the activity finishes. A
 * DistrictDataUpdateEvent delivered through EventBus fills in the district when it is still blank.
 */
package sea.sailfish.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.service.house.LeaseDemandSyncService;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * 求租表单
 */
public class LeaseDemandFormActivity extends BaseFormActivity {

	/**
	 * Keys for the two radio dictionaries registered in initView; getDictName and setDictValue use
	 * them to read and set the checked label.
	 */
	public final static String	DICT_GENDER			= "gender";
	public final static String	DICT_LEASE_STYLE	= "leaseStyle";

	private EditText			cusmName;
	private EditText			phoneA, phoneB, phoneC;
	private EditText			arrMin, arrMax, totalPriceMin, totalPriceMax, remark, community;
	private TextView			district, level, status, bidType, decoration, direction, roomType;
	private MyCache				myCache;
	/**
	 * Both are read from the intent with -1 when the extra is absent; edit mode loads the customer
	 * and the demand by these ids.
	 */
	private long				customerID, bizID;
	/**
	 * Set only in renderData to the "action" extra; both renderData and the save handler switch on
	 * it, and a switch on a null String throws NullPointerException, so the extra is required.
	 */
	private String				formAction	= null;

	@Override
	protected int getLayout() {
		return R.layout.activity_form_lease_demand;
	}

	@Override
	protected void initView() {
		cusmName = findViewById(R.id.cusenName);
		phoneA = findViewById(R.id.phoneA);
		phoneB = findViewById(R.id.phoneB);
		phoneC = findViewById(R.id.phoneC);
		arrMin = findViewById(R.id.arrMin);
		arrMax = findViewById(R.id.arrMax);
		totalPriceMin = findViewById(R.id.totalPriceMin);
		totalPriceMax = findViewById(R.id.totalPriceMax);
		remark = findViewById(R.id.remark);
		community = findViewById(R.id.community);

		district = findViewById(R.id.district);
		bidType = findViewById(R.id.bidType);
		roomType = findViewById(R.id.roomType);
		decoration = findViewById(R.id.decoration);
		direction = findViewById(R.id.direction);
		level = findViewById(R.id.level);
		status = findViewById(R.id.status);

		myCache = MyCache.get(this);
		// Ids registered here are the ones bindClick switches on; addPhone also gets its own
		// handler in initClicklener.
		addClickListener(R.id.decoration_anut, R.id.roomType_anut);
		addClickListener(R.id.bidType_anut, R.id.district_anut, R.id.addPhone, R.id.direction_anut);
		addClickListener(R.id.level_anut, R.id.status_anut, R.id.wholeRent, R.id.jointRent);

		// Labels and view ids pair by position, so "男" maps to genderBoy and "整租" maps to
		// wholeRent.
		regisiterDict(DICT_GENDER, new String[] { "男", "女" }, new int[] { R.id.genderBoy, R.id.genderwoman }, null);
		regisiterDict(DICT_LEASE_STYLE, new String[] { "整租", "合租" }, new int[] { R.id.wholeRent, R.id.jointRent }, null);
		initClicklener();
	}

	private void initClicklener() {
		// 保存
		addSubmitEvent(new BaseBackAppActivity.ViewClickEvent() {
			@Override
			public void onClick(int viewId) {
				switch (formAction) {
					case "create":
						submitCreateForm();
						break;
					case "edit":
						submitEditForm();
						break;
					default:
						break;
				}
			}
		});

		addClickEvent(R.id.addPhone, new BaseBackAppActivity.ViewClickEvent() {
			@Override
			public void onClick(int viewId) {
				// Phone rows are revealed one per click: the first click shows row B, the second
				// shows row C and hides the button, which caps the form at three numbers.
				if (!isVisible(R.id.phoneB_anut)) {
					toggleViewByContent(true, R.id.phoneB_anut, R.id.phoneB_FG);
				} else if (!isVisible(R.id.phoneC_anut)) {
					toggleViewByContent(true, R.id.phoneC_anut);
					toggleViewByContent(false, R.id.addPhone);
				}
			}
		});
	}

	@Override
	protected void renderData() {
		setRightBtnText(R.string.title_save);
		addClickListener(R.id.right_btn_area);

		bizID = getIntent().getLongExtra("demandId", -1);
		customerID = getIntent().getLongExtra("customerID", -1);
		formAction = getIntent().getStringExtra("action");
		switch (formAction) {
			case "create":
				getNavTitleView().setText(R.string.addLeaseDemand);
				initCreateForm();
				break;
			case "edit":
				getNavTitleView().setText(R.string.editLeaseDemand);
				initEditForm();
				break;
			default:
				break;
		}
		// 启动定位服务
		Intent getDicity = new Intent(this, LocationBusinessService.class);
		getDicity.putExtra("isGPS", 1);
		startService(getDicity);
	}

	@Override
	protected void renderInstanceState(Bundle savedInstanceState) {

	}

	/** 初始化创建form的信息 */
	private void initCreateForm() {
		// A new form starts with only phone A visible.
		toggleViewByContent(false, R.id.phoneB_anut, R.id.phoneB_FG, R.id.phoneC_anut, R.id.phonec_FG);
		setDictValue(DICT_GENDER, "男");
		setDictValue(DICT_LEASE_STYLE, "整租");
		setViewValue(R.id.district, "");
		setTextViewValueOfDefaultDict(R.id.bidType, "bldType", 0);
		// The roomType dictionary key is built from the bidType text, so bidType must be set first
		// (previous line); with bidType "X" the key is "roomType:X".
		setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(),
				0);
		setTextViewValueOfDefaultDict(R.id.decoration, "roomDecoration", 0);
		setTextViewValueOfDefaultDict(R.id.direction, "roomDirection", 0);
		// Customer level defaults to the entry at index 2 of its dictionary, while the other
		// fields use the first entry.
		setTextViewValueOfDefaultDict(R.id.level, "customerLevel", 2);
		setTextViewValueOfDefaultDict(R.id.status, "transDemand", 0);
	}

	/** 初始化编辑form的信息 */
	private void initEditForm() {
		// customer
		Customer cusm = DbUtil.get(this, Customer.class, customerID);
		setViewValue(R.id.phoneA, cusm.getPhoneA());
		setViewValue(R.id.phoneB, cusm.getPhoneB());
		setViewValue(R.id.phoneC, cusm.getPhoneC());
		// The B and C rows follow the loaded numbers, and the add button stays visible only while
		// phone C is empty, matching the three-number cap.
		toggleViewByContent(getTextValue(R.id.phoneB), R.id.phoneB_anut, R.id.phoneB_FG);
		toggleViewByContent(getTextValue(R.id.phoneC), R.id.phoneC_anut);
		toggleViewByContent(StringUtil.isNullOrEmpty(getTextValue(R.id.phoneC)), R.id.addPhone);

		setViewValue(R.id.cusenName, cusm.getName());
		setViewValue(R.id.level, cusm.getLevel());
		setDictValue(DICT_GENDER, cusm.getGender());

		// lease demand
		LeaseDemand tranDem = DbUtil.get(this, LeaseDemand.class, bizID);
		setViewValue(R.id.arrMin, tranDem.getAreaMin());
		setViewValue(R.id.arrMax, tranDem.getAreaMax());
		setViewValue(R.id.totalPriceMin, tranDem.getTotalPriceMin());
		setViewValue(R.id.totalPriceMax, tranDem.getTotalPriceMax());
		String district1 = tranDem.getDistrict();
		// "请选择" is treated like an empty district here, in submitCreateForm and in onMessageEvent.
		if (!StringUtil.isNullOrEmpty(district1) && !district1.equals("请选择")) {
			setViewValue(R.id.district, district1);
		} else {
			setViewValue(R.id.district, "");
		}
		setViewValue(R.id.community, tranDem.getCommunity());
		setViewValue(R.id.bidType, tranDem.getBidType());
		setViewValue(R.id.roomType, tranDem.getRoomType());
		setViewValue(R.id.decoration, tranDem.getDecoration());
		setViewValue(R.id.direction, tranDem.getDirection());
		setViewValue(R.id.status, tranDem.getStatus());
		setViewValue(R.id.remark, tranDem.getRemark());

		setDictValue(DICT_LEASE_STYLE, tranDem.getLeaseStyle());
	}

	@Override
	protected boolean isUseEventBus() {
		return true;
	}

	@Override
	protected void bindClick(View v) {

		String[] decontArr;
		switch (v.getId()) {
			// The district picker opens only when the district text is already non-empty. Its
			// options are the cached string under "district:" plus the first city, split on ";",
			// so a cached "A;B" gives two choices.
			case R.id.district_anut:
				final String distronc = district.getText().toString();
				if (StringUtil.isNullOrEmpty(distronc)) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					final CityFSO fso = App.getCity();
					List<String> cityList = fso.getCityList();
					if (cityList == null || cityList.size() < 1) {
						ToastUtil.centered(this, "未读取到参数");
						// No city list means no cache key can be built, so the picker is skipped.
						break;
					}
					decontArr = StringUtil.split(myCache.getAsString("district:" + cityList.get(0)), ";");
					if (decontArr.length < 1) {
						ToastUtil.centered(this, "未读取到参数");
					} else {
						onOptionPicker(district, decontArr);
					}
				}
				break;
			case R.id.bidType_anut:
				decontArr = App.getDictOfStringArray("bldType");
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					onOptionPicker(bidType, decontArr);
				}
				break;
			case R.id.roomType_anut:
				// Room type options depend on the current building type text, so a different
				// bidType yields a different list.
				decontArr = App.getDictOfStringArray("roomType:" + getTextValue(R.id.bidType));
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					// Room type, decoration and direction use the multi-option picker; district,
					// building type, level and status use the single picker in onOptionPicker.
					startMultiOptionPicker(R.id.roomType, "户型", decontArr);
				}
				break;
			case R.id.decoration_anut:
				decontArr = App.getDictOfStringArray("roomDecoration");
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					startMultiOptionPicker(R.id.decoration, "装修", decontArr);
				}
				break;
			case R.id.direction_anut:
				decontArr = App.getDictOfStringArray("roomDirection");
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					startMultiOptionPicker(R.id.direction, "朝向", decontArr);
				}
				break;
			case R.id.level_anut:
				decontArr = App.getDictOfStringArray("customerLevel");
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					onOptionPicker(level, decontArr);
				}
				break;
			case R.id.status_anut:
				decontArr = App.getDictOfStringArray("transDemand");
				if (decontArr.length < 1) {
					ToastUtil.centered(this, "未读取到参数");
				} else {
					onOptionPicker(status, decontArr);
				}
				break;
			default:
				break;
		}
	}

	/** 创建租赁信息 */
	private void submitCreateForm() {
		/* 客户信息 */
		String phoneAText = phoneA.getText().toString();
		String phoneBText = phoneB.getText().toString();
		String cusenName = this.cusmName.getText().toString();
		String phoneCText = phoneC.getText().toString();
		if (!PhoneNoUtil.isValid(phoneAText) && StringUtil.hasContent(phoneAText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneA.setText("");
		} else if (!PhoneNoUtil.isValid(phoneBText) && StringUtil.hasContent(phoneBText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneB.setText("");
		} else if (!PhoneNoUtil.isValid(phoneCText) && StringUtil.hasContent(phoneCText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneC.setText("");
		} else {
			// The returned customer's id links the new demand through both customerId and
			// customerIds.
			Customer customer = CustomerModule.findOneOrCreate(this.getApplicationContext(), cusenName, phoneAText,
					phoneBText, phoneCText, level.getText().toString(), getDictName(DICT_GENDER));
			Date nowAt = new Date();
			/* 交易信息 */
			String areaMinText = arrMin.getText().toString();
			String areaMaxText = arrMax.getText().toString();
			String totalPriceMinText = totalPriceMin.getText().toString();
			String totalPriceMaxText = null;
			LeaseDemand tranDem = new LeaseDemand();
			tranDem.setId(IdWorker.nextId());
			tranDem.setRoomType(roomType.getText().toString());
			totalPriceMaxText = totalPriceMax.getText().toString();
			// Blank numeric fields are left unset; non-numeric text makes the BigDecimal
			// constructor throw NumberFormatException.
			if(!StringUtil.isNullOrEmpty(totalPriceMaxText)){
				tranDem.setTotalPriceMax(new BigDecimal(totalPriceMaxText));
			}
			if (!StringUtil.isNullOrEmpty(totalPriceMinText)) {
				tranDem.setTotalPriceMin(new BigDecimal(totalPriceMinText));
			}
			if (!StringUtil.isNullOrEmpty(areaMinText)) {
				tranDem.setAreaMin(new BigDecimal(areaMinText));
			}
			if (!StringUtil.isNullOrEmpty(areaMaxText)) {
				tranDem.setAreaMax(new BigDecimal(areaMaxText));
			}
			tranDem.setRemark(remark.getText().toString());
			tranDem.setCommunity(community.getText().toString());
			tranDem.setDirection(direction.getText().toString());
			tranDem.setDecoration(decoration.getText().toString());
			final String distri = district.getText().toString();
			// The placeholder and blank text are both stored as a null district.
			if (!StringUtil.isNullOrEmpty(distri) && !distri.equals("请选择")) {
				tranDem.setDistrict(distri);
			} else {
				tranDem.setDistrict(null);
			}
			tranDem.setStatus(status.getText().toString());
			// 自动赋值当前时间
			tranDem.setCreatedAt(nowAt);
			tranDem.setUpdatedAt(nowAt);
			tranDem.setBidType(bidType.getText().toString());
			tranDem.setCustomerId(customer.getId());
			// customerIds holds the single id as a string, such as "42" for id 42.
			tranDem.setCustomerIds(customer.getId() + "");
			// 初始化
			tranDem.setSyncState(1);
			tranDem.setLeaseStyle(getDictName(DICT_LEASE_STYLE));

			// The row is saved and the database closed before the sync service starts and the
			// activity finishes.
			YSQLiteDatabase db = new YSQLiteDatabase(this, true);
			db.save(tranDem);
			db.close();

			// Activity处理结束，进行数据的同步与覆盖
			Intent intent = new Intent(this, LeaseDemandSyncService.class);
			startService(intent);
			finish();
		}

	}

	/** 修改租赁信息 */
	private void submitEditForm() {

		/* 客户信息 */
		String cusenName = this.cusmName.getText().toString();
		String phoneAText = phoneA.getText().toString();
		String phoneBText = phoneB.getText().toString();
		String phoneCText = phoneC.getText().toString();

		if (!PhoneNoUtil.isValid(phoneAText) && StringUtil.hasContent(phoneAText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneA.setText("");
		} else if (!PhoneNoUtil.isValid(phoneBText) && StringUtil.hasContent(phoneBText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneB.setText("");
		} else if (!PhoneNoUtil.isValid(phoneCText) && StringUtil.hasContent(phoneCText)) {
			ToastUtil.centered(this, "请输入正确的号码");
			phoneC.setText("");
		} else {
			// The customer is updated even if the demand row turns out to be missing below.
			CustomerModule.update(getApplicationContext(), customerID, cusenName, phoneAText, phoneBText, phoneCText,
					getTextValue(R.id.level), getDictName(DICT_GENDER));

			Date nowAt = new Date();
			YSQLiteDatabase db = new YSQLiteDatabase(this, true);
			LeaseDemand tranDem = db.query(LeaseDemand.class, bizID);
			// When the row is missing, the database is closed, an error is logged, no sync starts
			// and the activity stays open.
			if (tranDem == null) {
				// 未找到求购记录
				db.close();
				Log.e("BaseViewActivity", "求购记录 #" + bizID + " 不存在");
			} else {
				/* 交易信息 */
				tranDem.setRoomType(getTextValue(R.id.roomType));
				// Numeric fields go through getBigDecimalValue here instead of the manual blank
				// checks used when creating.
				tranDem.setTotalPriceMax(getBigDecimalValue(R.id.totalPriceMax));
				tranDem.setTotalPriceMin(getBigDecimalValue(R.id.totalPriceMin));
				tranDem.setAreaMin(getBigDecimalValue(R.id.arrMin));
				tranDem.setAreaMax(getBigDecimalValue(R.id.arrMax));
				tranDem.setBidType(getTextValue(R.id.bidType));
				tranDem.setRemark(getTextValue(R.id.remark));
				tranDem.setCommunity(getTextValue(R.id.community));
				tranDem.setDirection(getTextValue(R.id.direction));
				tranDem.setDecoration(getTextValue(R.id.decoration));
				// District text is copied as shown, without the placeholder check applied on
				// create.
				tranDem.setDistrict(getTextValue(R.id.district));
				tranDem.setStatus(getTextValue(R.id.status));
				tranDem.setLeaseStyle(getDictName(DICT_LEASE_STYLE));
				// 自动赋值当前时间
				tranDem.setUpdatedAt(nowAt);
				// The sync state is recomputed by the entity rather than set to a fixed value.
				tranDem.updateSyncState();
				db.update(tranDem);
				db.close();

				// Activity处理结束，进行数据的同步与覆盖
				Intent intent = new Intent(this, LeaseDemandSyncService.class);
				startService(intent);

				finish();
			}
		}

	}

	/** 选择框生成 */
	private void onOptionPicker(final TextView showTxt, String[] data) {
		// Single-choice picker: the picked item replaces the text and turns it grey.
		final LeaseDemandFormActivity activity = this;
		onBaseOptionPicker(showTxt, data, new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(int index, String item) {
				showTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorGrey7));
				showTxt.setText(item);
				// Choosing a building type changes which room type dictionary applies. Room type
				// resets to the first entry of the new dictionary when the lookup returns an
				// array, otherwise to the default select.
				if (showTxt.getId() == R.id.bidType) {
					String dictName = "roomType:" + bidType.getText().toString();
					String[] dictOptions = App.getDictOfStringArray(dictName);
					if (dictOptions != null && dictName.length() > 0) {

						setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(),
								0);
					} else {
						setTextViewValueOfDefaultSelect(R.id.roomType);
					}
				}
			}
		});
	}

	/** eventBus更新地区数据 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DistrictDataUpdateEvent event) {
		String districtValue = district.getText().toString();
		// Only a blank or placeholder district is replaced, so a value the user already picked
		// survives later location updates.
		if (StringUtil.isNullOrEmpty(districtValue) || districtValue.equals("请选择")) {
			setViewValue(R.id.district, App.getCity().getCurDistrict());
		}
	}
}
