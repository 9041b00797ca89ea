/*
 * Builds a profile editing screen from the user held in SolraLixSnakeApp.user, copying the
 * birthday, city and school into fields that the pickers change and save() reads. Nickname and
 * sign are read from their edit boxes only when saving. Each of the birthday, city and school
 * views opens a picker, and the picker's confirm step writes the field and refreshes its view.
 * save() checks the nickname length and sends every value as query parameters of a GET request on
 * the shared Volley queue. Only when the reply's status equals Constants.REQUESTOK are the values
 * copied back into the user, the account persisted and the activity finished.
 */
package com.solralix.snake.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's profile: nickname, sign, birthday, city and school. Cities and
 * schools come from the local song catalogue DB. Saving sends everything to SETMYINFO and, on
 * success, stores it in SolraLixSnakeApp.user and the saved account.
 */
public class UserInfoFragment extends BaseFragment {

	/**
	 * Bound in onCreateView. The pickers and save() are reached only through listeners set there,
	 * so they always find these views bound.
	 */
	private EditText nicknameView;
	private EditText signView;
	private TextView birthdayView;
	private TextView cityView;
	private TextView schoolView;

	/** Milliseconds, as AdminInfo keeps it; 0 when unknown. */
	private long birthday;
	/**
	 * The chosen values live here, not in the text views. save() sends these fields and turns a
	 * null into an empty string.
	 */
	private String city;
	private String school;

	public UserInfoFragment() {
	}

	public UserInfoFragment(Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userinfo_fragment, null);
		// A user must be logged in, because this object is dereferenced with no null check.
		AdminInfo user = SolraLixSnakeApp.user;
		((TextView) view.findViewById(R.id.title)).setText(R.string.modify_userinfo);
		((TextView) view.findViewById(R.id.id)).setText(user.getId());
		nicknameView = (EditText) view.findViewById(R.id.nickname);
		signView = (EditText) view.findViewById(R.id.sign);
		birthdayView = (TextView) view.findViewById(R.id.birthday);
		cityView = (TextView) view.findViewById(R.id.city);
		schoolView = (TextView) view.findViewById(R.id.school);

		nicknameView.setText(user.getNickname());
		signView.setText(user.getSign());
		// Kept in milliseconds. A value of 0 or less shows an empty field and makes the picker
		// open on its fixed default day.
		birthday = user.getBirthday();
		// The server returns the city as "address"; the city field is only set by this screen.
		city = TextUtils.isEmpty(user.getCity()) ? user.getAddress() : user.getCity();
		school = user.getSchool();
		// Must follow the binding of birthdayView and the read of birthday, since it uses both.
		showBirthday();
		cityView.setText(city);
		schoolView.setText(school);

		birthdayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickBirthday();
			}
		});
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickCity();
			}
		});
		schoolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickSchool();
			}
		});
		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return view;
	}

	/**
	 * Only positive timestamps are formatted. Zero and any negative value, such as a day before
	 * the epoch, clear the field.
	 */
	private void showBirthday() {
		if (birthday > 0) {
			birthdayView.setText(TimeUtil.timeStamp2Date(String.valueOf(birthday)));
		} else {
			birthdayView.setText("");
		}
	}

	private void pickBirthday() {
		Calendar c = Calendar.getInstance();
		if (birthday > 0) {
			c.setTimeInMillis(birthday);
		} else {
			// Calendar months are 0-based, so JANUARY is 0. The DatePicker uses the same
			// numbering, so these values pass to the dialog unchanged.
			c.set(1990, Calendar.JANUARY, 1);
		}
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				Calendar date = Calendar.getInstance();
				// clear() zeroes every field before set(), so the stored value is local midnight
				// of the chosen day and carries no current time of day. For example, picking day 5
				// of month 2 (March) stores the start of that day.
				date.clear();
				date.set(year, month, day);
				birthday = date.getTimeInMillis();
				showBirthday();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Uses the platform's simple spinner item and dropdown layouts, with items as the adapter's
	 * backing list.
	 */
	private ArrayAdapter<String> spinnerAdapter(ArrayList<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void pickCity() {
		ArrayList<String> cities = MusicDataBaseUtils.getAllCities();
		if (cities.isEmpty()) {
			// The catalogue DB has not been downloaded yet.
			Toast.makeText(SolraLixSnakeApp.app, R.string.no_data, Toast.LENGTH_SHORT).show();
			return;
		}
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.city_picker_dialog, null);
		final Spinner citySpinner = (Spinner) v.findViewById(R.id.city_spiner);
		citySpinner.setAdapter(spinnerAdapter(cities));
		// The current city is preselected only when the list holds it. Otherwise the spinner stays
		// on its first entry, which is also what a null city gets.
		if (cities.contains(city)) {
			citySpinner.setSelection(cities.indexOf(city));
		}
		new AlertDialog.Builder(getActivity())
				.setTitle("选择城市")
				.setView(v)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list cannot be empty here because of the early return above, so the
						// spinner always has a selected city.
						city = (String) citySpinner.getSelectedItem();
						cityView.setText(city);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void pickSchool() {
		ArrayList<String> provs = MusicDataBaseUtils.getProvs();
		if (provs.isEmpty()) {
			Toast.makeText(SolraLixSnakeApp.app, R.string.no_data, Toast.LENGTH_SHORT).show();
			return;
		}
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.school_picker_dialog, null);
		final Spinner provSpinner = (Spinner) v.findViewById(R.id.city_spiner);
		final Spinner schoolSpinner = (Spinner) v.findViewById(R.id.school_spiner);
		provSpinner.setAdapter(spinnerAdapter(provs));
		// The school list follows the chosen province.
		provSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String prov = (String) parent.getItemAtPosition(position);
				// Spinner also reports its first selection, which fills the school list for the
				// first province as the dialog appears. Each change of province installs a fresh
				// adapter.
				schoolSpinner.setAdapter(spinnerAdapter(MusicDataBaseUtils.getSchoolInCity(prov)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		new AlertDialog.Builder(getActivity())
				.setTitle("选择学校")
				.setView(v)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A province with no schools leaves the school spinner empty, so the
						// selected item is null and the current school is kept.
						Object selected = schoolSpinner.getSelectedItem();
						if (selected != null) {
							school = (String) selected;
							schoolView.setText(school);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void save() {
		final String nick = nicknameView.getText().toString().trim();
		final String sign = signView.getText().toString().trim();
		// The length is counted after trim(), in UTF-16 chars. A length outside
		// NICK_LEN_MIN..NICK_LEN_MAX stops the save before any request is made. The sign is not
		// length-checked.
		if (nick.length() < Constants.NICK_LEN_MIN || nick.length() > Constants.NICK_LEN_MAX) {
			Toast.makeText(SolraLixSnakeApp.app, R.string.nickname_index_outof_bounds,
					Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("nick", nick);
		params.put("sign", sign);
		// Sent as the millisecond number, which is "0" when the birthday is unknown.
		params.put("birthday", String.valueOf(birthday));
		// The city goes under the "address" key, the same name the server uses when it returns it.
		params.put("address", city == null ? "" : city);
		params.put("school", school == null ? "" : school);
		String url = Constants.buildURL(params, Constants.SETMYINFO);
		dLog.d("url", url);

		final Dialog dialog = DialogMag.buildWaitingDialog(getActivity(),
				getString(R.string.prompt), getString(R.string.waiting));
		// Dismissed in both the response and the error listener, so the waiting dialog closes on
		// every outcome.
		dialog.show();
		StringRequest myReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						// A body that cannot be parsed, or one with no "status", leaves 0 here and
						// goes through the same REQUESTOK comparison as any other status.
						int status = 0;
						try {
							status = new JSONObject(response).optInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status != Constants.REQUESTOK) {
							Toast.makeText(SolraLixSnakeApp.app, R.string.modify_fail,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Local state changes only after the server accepts. The city is written
						// to both city and address, so onCreateView finds it whichever one it
						// reads next time.
						AdminInfo user = SolraLixSnakeApp.user;
						user.setNickname(nick);
						user.setSign(sign);
						user.setBirthday(birthday);
						user.setCity(city);
						user.setAddress(city);
						user.setSchool(school);
						SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp, user);
						Toast.makeText(SolraLixSnakeApp.app, R.string.save_success,
								Toast.LENGTH_SHORT).show();
						// The fragment may be detached by the time the response arrives, in which
						// case getActivity() returns null.
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						Toast.makeText(SolraLixSnakeApp.app, R.string.network_exception,
								Toast.LENGTH_SHORT).show();
					}
				});
		// Volley can cancel all requests carrying this tag at once, together with the fragment's
		// other requests.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
