/*
 * Runs a checkout screen for the cart stored as JSON under "catItems" in shared preferences. The
 * cart is first sent to the server, which returns current items, a shipping charge, delivery dates
 * and time slots, and the billing totals are then recomputed and displayed. Coupon codes are
 * checked by the server and kept as percentages over the payable amount. Placing an order posts
 * the cart, pay mode, totals, address and chosen slot, then either returns home (cash on delivery)
 * or opens a payment activity whose result leads home or to a retry prompt. All three requests
 * share one callback pair and are told apart by their tag string.
 */
package com.bm.customer.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bm.customer.HomeActivity;
import com.bm.customer.PaymentActivity;
import com.bm.customer.R;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.model.Cart;
import com.bm.customer.model.Coupons;
import com.bm.customer.model.Date;
import com.bm.customer.model.Time;
import com.bm.customer.utils.Communicate;
import com.bm.customer.utils.SharedPref;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Server replies arrive through processResponse and processErrorResponse, carrying the tag string
 * that was passed to makeWebServiceCall.
 */
public class PlaceOrderFragment extends Fragment implements
		IWebService {

	/**
	 * Both spinners show plain titles; placeOrder maps a selected title back to its Date or Time
	 * object with indexOf on a temporary object whose only field set is the title.
	 */
	Spinner date, time;
	private List<Cart> itemList = new ArrayList<>();
	private List<Date> dateList = new ArrayList<>();
	/**
	 * Backing list of dateAdapter, which keeps this same list instance, so it is changed in place
	 * with clear and addAll rather than reassigned.
	 */
	private List<String> dateStringList = new ArrayList<>();
	ArrayAdapter<String> dateAdapter;
	private List<Time> timeList = new ArrayList<>();
	/**
	 * Backing list of timeAdapter, refilled in place by the date spinner's selection listener.
	 */
	private List<String> timeStringList = new ArrayList<>();
	ArrayAdapter<String> timeAdapter;
	/**
	 * price is the sum of list rate times quantity, payable is the amount after item discounts,
	 * and coupon is the coupon amount; updateBilling resets and recomputes all of them.
	 */
	double price, payable, coupon;
	double discount;
	/**
	 * Coupons the server has accepted; a code already here is refused a second time.
	 */
	private List<Coupons> couponList = new ArrayList<>();
	View rootView;
	/**
	 * Request code for the payment activity, matched in onActivityResult.
	 */
	final int WEB_PURCHASE = 0;
	int orderId;
	/**
	 * Stays 0 until an updateOrder response sets it from "shippingAmount".
	 */
	double shippingCharge = 0;
	NestedScrollView container;
	LinearLayout noInternet, noContents;
	ProgressBar progressBar;

	public PlaceOrderFragment() {
		// Required empty public constructor
	}
	
	public static PlaceOrderFragment newInstance() {
		return new PlaceOrderFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		rootView = inflater.inflate(
				R.layout.fragment_place_order, container, false);

		rootView.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Validations.validateEmpty(getActivity(), (EditText) rootView.findViewById(R.id.couponcode),
						"Please enter Coupon code.")){
					applyCoupon();
				}
			}
		});

		// getData must run before the first updateOrder, which reads itemList and shows the empty
		// placeholder when the list is empty.
		getData();
		initiateLoadingAndNoInternet();

		rootView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored preferred address id equal to "ND" sends the user to address selection
				// instead of placing the order.
				if(!SharedPref.getValueFromSharedPreference(getActivity(),
						"preffered_id").equals("ND")){
					placeOrder();
				} else {
					((HomeActivity) getActivity()).showAddressView();
					Communicate.showToast(getActivity(), "Please select Area to deliver");
				}
			}

		});

		date = (Spinner) rootView.findViewById(R.id.date);
		time = (Spinner) rootView.findViewById(R.id.time);

		date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// For the "Today" entry only slots whose is_disable is 0 are offered; any other
				// date lists every slot. With slots A (0) and B (1), Today shows A, while another
				// date shows A and B.
				if (date.getSelectedItem().toString().equals("Today")) {
					timeStringList.clear();
					for (Time time: timeList) {
						if (time.getIs_disable() == 0)
							timeStringList.add(time.getTitle());
					}
					timeAdapter.notifyDataSetChanged();
				} else {
					timeStringList.clear();
					for (Time time: timeList)
						timeStringList.add(time.getTitle());
					timeAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// The adapters wrap the shared string lists, so later changes to those lists only need
		// notifyDataSetChanged.
		dateAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, dateStringList);
		timeAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, timeStringList);

		dateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		date.setAdapter(dateAdapter);
		time.setAdapter(timeAdapter);

		return rootView;
	}

	/**
	 * Both placeholders act as retry buttons: they hide everything, show the full-screen progress
	 * bar and request the order refresh again. noContents is assigned further down, which works
	 * because the first listener reads it only when clicked.
	 */
	private void initiateLoadingAndNoInternet(){

		container = (NestedScrollView) rootView.findViewById(R.id.container);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progress_spinner_fullscreen);
		noInternet = (LinearLayout) rootView.findViewById(R.id.no_internet);
		noInternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.setVisibility(View.GONE);
				noInternet.setVisibility(View.GONE);
				noContents.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				updateOrder();
			}
		});

		noContents = (LinearLayout) rootView.findViewById(R.id.no_contents);
		noContents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.setVisibility(View.GONE);
				noInternet.setVisibility(View.GONE);
				noContents.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				updateOrder();
			}
		});

		// Starts the first refresh as soon as the views are bound.
		updateOrder();
	}

	/**
	 * Gson needs a TypeToken to deserialize a generic ArrayList<Cart>. When the stored value is
	 * "ND", itemList stays empty and no totals are drawn.
	 */
	private void getData(){
		Gson gson = new Gson();
		if(!SharedPref.getValueFromSharedPreference(getActivity(), "catItems").equals("ND")){
			Log.i("AGN :", SharedPref.getValueFromSharedPreference(getActivity(), "catItems"));
			Type listType = new TypeToken <ArrayList<Cart>>(){}.getType();
			itemList = gson.fromJson(SharedPref.getValueFromSharedPreference(getActivity(), "catItems"), listType);
			updateBilling();
		}
	}

	/**
	 * For each item with discount_price above 0, price adds q×rate, discount adds
	 * q×(rate−discount_price) and payable adds q×discount_price. Example: q=2, rate=50,
	 * discount_price=40 gives price 100, discount 20, payable 80. Items without a discount add
	 * q×rate to both price and payable. With an empty list, nothing is computed and the labels
	 * keep their earlier text.
	 */
	private void updateBilling(){
		price = 0;
		discount = 0;
		payable = 0;
		coupon = 0;
		if(itemList.size() > 0) {

			for(Cart item: itemList){

				if (item.getDiscount_price() > 0) {
					price = price + (item.getOrder_quantity() * item.getRate_per_quantity());
					discount = discount + (item.getOrder_quantity() * (item.getRate_per_quantity() - item.getDiscount_price()));
					payable = payable + (item.getOrder_quantity() * item.getDiscount_price());
				} else {
					price = price + (item.getOrder_quantity() * item.getRate_per_quantity());
					payable = payable + (item.getOrder_quantity() * item.getRate_per_quantity());
				}
			}

			// Coupon percentages are summed and applied once to payable: 10% and 5% on payable 80
			// give 80×15/100 = 12. The amount shown as due is payable + shippingCharge − coupon.
			int totalPercent = 0;
			for(Coupons item: couponList){
				totalPercent = totalPercent + item.getDiscount();
			}

			coupon = (payable*totalPercent/100);

			((TextView) rootView.findViewById(R.id.items)).setText(String.valueOf(itemList.size()));
			((TextView) rootView.findViewById(R.id.price)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(price));
			((TextView) rootView.findViewById(R.id.discount)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(discount));
			((TextView) rootView.findViewById(R.id.payable)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(payable+shippingCharge-coupon));
			((TextView) rootView.findViewById(R.id.coupon)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(coupon));
			((TextView) rootView.findViewById(R.id.shipping)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(shippingCharge));
			((TextView) rootView.findViewById(R.id.final_payable)).setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(payable+shippingCharge-coupon));
		}
	}

	/**
	 * Sends two parallel JSON arrays, where index i in both refers to the same cart line, e.g.
	 * varientIds [12,7] with quantity [2,1]. The stored apiKey goes in the Authorization header.
	 */
	private void updateOrder() {
		if(itemList.size() > 0){
			final int[] varientIds = new int[itemList.size()];
			final int[] quantity = new int[itemList.size()];
			int i = 0;
			for (Cart item : itemList) {
				varientIds[i] = item.getVarient_id();
				quantity[i] = item.getOrder_quantity();
				i++;
			}

			Gson gson = new Gson();
			Map<String, String> params = new HashMap<>();
			params.put("varientIds", gson.toJson(varientIds));
			params.put("quantity", gson.toJson(quantity));
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));
			WebService.makeWebServiceCall(this,
					AppController.SERVER_URL + "updateOrder", headers,
					params, "updateOrder");
		} else {
			progressBar.setVisibility(View.GONE);
			noContents.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * billingAmount is payable, the total after item discounts but before shipping and coupons.
	 */
	private void applyCoupon(){
		Communicate.progressDialog(getActivity(), "Applying coupon code. Please wait...", "show");
		Map<String, String> params = new HashMap<>();
		params.put("couponCode", ((EditText) rootView.findViewById(R.id.couponcode)).getText().toString());
		params.put("billingAmount", String.valueOf(payable));
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));
		WebService.makeWebServiceCall(this,
				AppController.SERVER_URL + "applyCoupon", headers,
				params, "applyCoupon");
	}

	/**
	 * orderAmount uses the same formula as the displayed final amount. date, slot_from and slot_to
	 * come from the Date and Time objects whose titles match the spinner selections.
	 */
	private void placeOrder(){
		Gson gson = new Gson();
		Communicate.progressDialog(getActivity(), "Placing Order. Please wait...", "show");
		Map<String, String> params = new HashMap<>();
		params.put("products", gson.toJson(itemList));
		if(((RadioButton) rootView.findViewById(R.id.radio_online)).isChecked())
		params.put("payMode", "online");
		else
		params.put("payMode", "cod");
		params.put("shippingCharge", String.valueOf(shippingCharge));
		params.put("couponDiscount", String.valueOf(coupon));
		params.put("orderAmount", String.valueOf(payable+shippingCharge-coupon));
		params.put("addressId", SharedPref.getValueFromSharedPreference(getActivity(),
				"preffered_id"));
		Date tmpDate = new Date();
		tmpDate.setTitle(date.getSelectedItem().toString());
		params.put("date", dateList.get(dateList.indexOf(tmpDate)).getDate());
		Time tmpTime = new Time();
		tmpTime.setTitle(time.getSelectedItem().toString());
		params.put("slot_from", timeList.get(timeList.indexOf(tmpTime)).getSlot_from());
		params.put("slot_to", timeList.get(timeList.indexOf(tmpTime)).getSlot_to());
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "apiKey"));
		WebService.makeWebServiceCall(this,
				AppController.SERVER_URL + "placeOrder", headers,
				params, "placeOrder");
	}

	/**
	 * Only applyCoupon and placeOrder open a progress dialog, so only they hide one here;
	 * updateOrder uses the full-screen progress bar instead.
	 */
	@Override
	public void processResponse(String response, int mStatusCode,
								String requestFor) {
		if(requestFor.equals("applyCoupon")){
			Communicate.progressDialog(getActivity(), "", "hide");
			processApplyCoupon(response);
		} else if(requestFor.equals("updateOrder")){
			processUpdateOrder(response);
		} else if(requestFor.equals("placeOrder")){
			Communicate.progressDialog(getActivity(), "", "hide");
			processPlaceOrder(response);
		}
	}

	/**
	 * Failed coupon or order requests show the server text as a toast, while a failed refresh
	 * shows the no-internet placeholder, which can be tapped to retry.
	 */
	@Override
	public void processErrorResponse(String response, String requestFor) {
		if(requestFor.equals("applyCoupon") || requestFor.equals("placeOrder")){
			Communicate.progressDialog(getActivity(), "", "hide");
			Communicate.showToast(getActivity(), response);
		} else if(requestFor.equals("updateOrder")){
			noInternet.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			noContents.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects {"error":false,"data":{"couponCode":..,"discount":..}}; discount is read as an int
	 * percentage. The duplicate check relies on Coupons.equals. Any parse failure is reported as a
	 * network error.
	 */
	private void processApplyCoupon(String response){
		try {
			JSONObject obj = new JSONObject(response);
			if (!obj.getBoolean("error")) {
				JSONObject data = obj.getJSONObject("data");
				Coupons item = new Coupons();
				item.setCode(data.getString("couponCode"));
				item.setDiscount(data.getInt("discount"));
				if(couponList.contains(item)){
					Communicate.showToast(getActivity(), "Coupon code already applied...");
				} else {
					Communicate.showToast(getActivity(), "Added...");
					couponList.add(item);
					updateBilling();
				}
			} else {
				Communicate.showToast(
						getActivity(),
						obj.getString("message"));
			}
		} catch (Exception e) {
			Communicate.showToast(getActivity(),
					"Network error...");
		}
	}

	private void processUpdateOrder(final String response){
		// The results are posted to rootView rather than through the activity, which is gone once
		// the user has left. They run while that view is shown; a recreated view refreshes anew.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(response);
					if (!obj.getBoolean("error")) {

						// Replaces the value used by updateBilling, placeOrder and the payment
						// amount.
						shippingCharge = obj.getDouble("shippingAmount");

						Type listType = new TypeToken <ArrayList<Cart>>(){}.getType();
						Gson gson = new Gson();
						// The server's cart replaces the local one and is written back to
						// preferences, so later reads of "catItems" see the refreshed items.
						itemList = gson.fromJson(obj.getString("data"), listType);
						SharedPref.SetValueInSharedPreference(rootView.getContext(), "catItems", gson.toJson(itemList));

						Type dateListType = new TypeToken <ArrayList<Date>>(){}.getType();
						dateList = gson.fromJson(obj.getString("date"), dateListType);

						Type timeListType = new TypeToken <ArrayList<Time>>(){}.getType();
						timeList = gson.fromJson(obj.getString("time"), timeListType);

						// The first date is skipped when none of its time slots is available. The titles
						// replace the spinner's list on the UI thread, so a second refresh lists each once.
						final List<String> dateTitles = new ArrayList<>();
						int i = 0;
						for(Date date: dateList){
							// checkAllDisable is an instance method, so an empty Time is created
							// only to call it on the whole timeList.
							Time tmpTime = new Time();
							if(i == 0){
								if(!tmpTime.checkAllDisable(timeList)){
									dateTitles.add(date.getTitle());
								}
							} else {
								dateTitles.add(date.getTitle());
							}
							i++;
						}

						// Views and adapters are touched only inside this posted block, which runs
						// on the UI thread.
						rootView.post(new Runnable() {
							@Override
							public void run() {
								// When the server returns an empty cart, the empty-contents
								// placeholder is shown instead of the form. The time titles are
								// not filled here; the date spinner's selection listener fills
								// them.
								if(itemList.size() > 0) {
									// Asks the activity to rebuild its options menu after the
									// saved cart has changed.
									getActivity().invalidateOptionsMenu();
									updateBilling();
									dateStringList.clear();
									dateStringList.addAll(dateTitles);
									dateAdapter.notifyDataSetChanged();
									container.setVisibility(View.VISIBLE);
									noInternet.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
									noContents.setVisibility(View.GONE);
								} else {
									noContents.setVisibility(View.VISIBLE);
									noInternet.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
									container.setVisibility(View.GONE);
								}
							}
						});
					} else {
						// A reply with "error" true is shown with the same placeholder as a failed
						// request.
						rootView.post(new Runnable() {
							@Override
							public void run() {
								try {
									noContents.setVisibility(View.GONE);
									noInternet.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									container.setVisibility(View.GONE);
								} catch (Exception ignored) {
								}
							}
						});
					}
				} catch (final Exception e) {
					// Parse or network exceptions show their message and the no-internet
					// placeholder.
					rootView.post(new Runnable() {
						@Override
						public void run() {
							Communicate.showToast(getActivity(),
									e.getMessage());
							noInternet.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							noContents.setVisibility(View.GONE);
							container.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * On success the saved cart is removed and the menu rebuilt. Online payment then needs the
	 * server's orderId for the payment screen, while cash on delivery goes straight to the home
	 * screen.
	 */
	private void processPlaceOrder(String response){
		try {
			JSONObject obj = new JSONObject(response);
			if (!obj.getBoolean("error")) {
				SharedPref.removeValueFromSharedPreference(getActivity(), "catItems");
				getActivity().invalidateOptionsMenu();
				if(((RadioButton) rootView.findViewById(R.id.radio_online)).isChecked()) {
					orderId = obj.getInt("orderId");
					purchaseFromBrowser();
				} else {
					Communicate.showToast(getActivity(), "Your Order placed...");
					HomeFragment fragment = HomeFragment.newInstance();
					((HomeActivity) getActivity()).replaceFragment(fragment, true);
				}
			} else {
				Communicate.showToast(getActivity(),
						obj.getString("message"));
			}
		} catch (Exception e) {
			Communicate.showToast(getActivity(),
					"Network error...");
		}
	}

	/**
	 * All extras are strings, and amount repeats the order total formula. Launching with
	 * WEB_PURCHASE routes the result back to onActivityResult.
	 */
	private void purchaseFromBrowser(){
		Intent i = new Intent(getActivity(), PaymentActivity.class);
		i.putExtra("type", "payment");
		i.putExtra("orderId", String.valueOf(orderId));
		i.putExtra("amount", String.valueOf(payable+shippingCharge-coupon));
		i.putExtra("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "phone"));
		startActivityForResult(i, WEB_PURCHASE);
	}

	/**
	 * RESULT_OK finishes at the home screen and RESULT_CANCELED offers a retry; any other result
	 * code leaves the screen as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == WEB_PURCHASE) {
				Communicate.showToast(getActivity(), "Your Order placed...");
				HomeFragment fragment = HomeFragment.newInstance();
				((HomeActivity) getActivity()).replaceFragment(fragment, true);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == WEB_PURCHASE) {
				retryDialog();
			}
		}
	}

	/**
	 * YES relaunches payment for the same stored orderId without posting the order again, and
	 * CANCEL returns to the home screen.
	 */
	protected void retryDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				getActivity());

		alert.setMessage("Your Transaction was failed. Do you want to try again?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						purchaseFromBrowser();
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HomeFragment fragment = HomeFragment.newInstance();
				((HomeActivity) getActivity()).replaceFragment(fragment, true);
			}
		}).show();
	}
}
