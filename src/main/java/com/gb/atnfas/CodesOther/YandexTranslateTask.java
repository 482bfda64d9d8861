/*
 * Translates a text in the background through a web translation service and shows the result in a
 * dialog on the UI thread. doInBackground tries yandex_translate with the first API key field, and
 * on an I/O or JSON parse failure it tries yandex_translate2 with the second; the two methods
 * differ only in that key. onPostExecute receives whichever string comes back, including the fixed
 * fallback texts, and offers copy and OK buttons.
 */
package com.gb.atnfas.CodesOther;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gb.atnfas.GB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class YandexTranslateTask extends AsyncTask<String, Void, String> {
	String yandex_lang;
	String yandex_text;
	Context context;

	public YandexTranslateTask(String yandex_lang, String yandex_text,
			Context context) {
		this.yandex_lang = yandex_lang;
		this.yandex_text = yandex_text;
		this.context = context;
	}

	public String yandex_translate() throws IOException, ParseException,
			ParseException {
		// The text is URL-encoded as UTF-8, while the language code is inserted as given, so it
		// has to be URL-safe already.
		String yandex_url = "https://translate.yandex.net/api/v1.5/tr.json/translate?key="
				+ GB.TranslateID
				+ "&lang="
				+ yandex_lang
				+ "&text="
				+ URLEncoder.encode(yandex_text.toString(), "UTF-8");
		URL url = new URL(com.lanvedor.plus.DownloadManager.resolve(context, yandex_url));

		URLConnection httpUrlConnection = url.openConnection();
		InputStream inputStream = httpUrlConnection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		// Only the first line of the response is parsed, so the whole JSON body has to arrive on a
		// single line.
		String line = bufferedReader.readLine();
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = (JSONObject) parser.parse(line);

		JSONArray msg = (JSONArray) jsonObject.get("text");
		// A "code" of 200 returns the first element of the "text" array; any other code returns
		// the fixed error string instead of throwing, so no fallback follows.
		if (jsonObject.get("code").toString().equals("200")) {
			// Check for is it success ?
			return msg.get(0).toString();
		} else {

			return "Error 190";
		}

	}

	public String yandex_translate2() throws IOException, ParseException,
			ParseException {
		String yandex_url = "https://translate.yandex.net/api/v1.5/tr.json/translate?key="
				+ GB.TranslateID2
				+ "&lang="
				+ yandex_lang
				+ "&text="
				+ URLEncoder.encode(yandex_text.toString(), "UTF-8");
		URL url = new URL(com.lanvedor.plus.DownloadManager.resolve(context, yandex_url));

		URLConnection httpUrlConnection = url.openConnection();
		InputStream inputStream = httpUrlConnection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = bufferedReader.readLine();
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = (JSONObject) parser.parse(line);

		JSONArray msg = (JSONArray) jsonObject.get("text");
		if (jsonObject.get("code").toString().equals("200")) {
			// Check for is it success ?
			return msg.get(0).toString();
		} else {

			return "Error 190";
		}

	}

	@Override
	protected String doInBackground(String... params) {
		// Only IOException and ParseException move on to the second key; if that also fails,
		// "error" is returned and still shown in the dialog.
		try {
			return yandex_translate();
		} catch (IOException | ParseException e) {

			// Fall back to the second key
			try {
				return yandex_translate2();
			} catch (IOException | ParseException e1) {
				return "error";
			}
		}

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.copy,
					new CopyTextListener(context, result));
			builder.setNegativeButton(android.R.string.ok,
					new DismissClickListener());
			// The dialog title comes from GB.done_translate and the body is the result string as
			// returned, whether it is a translation or a fallback text.
			builder.setTitle(GB.done_translate);
			builder.setMessage(result);
			AlertDialog alert = builder.create();

			alert.show();
		} catch (Exception e) {
			// Any exception while building or showing the dialog falls back to a toast, whose
			// language follows GB.getLanguage().
			if (GB.getLanguage()) {
				GB.ShowToast(
						"خطأ بالترجمة, يرجى التحقق من الاتصال بالانترنت",
						context);
			} else {
				GB.ShowToast(
						"An error occurred!,please try again.",
						context);

			}
		}
	}
}
