/*
 * Fetches the app's ad and map configuration text on a background thread, parses it with Gson into
 * NetworksInfo and hands the result to the callback on the main thread. The base URL joins
 * MainActivity.SERVER and MainActivity.appID, and PageService appends the fixed file name. The
 * callback receives null when the request or parsing fails.
 */
package com.dradevik.mcpe.semenisinxr;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dradevik.mcpe.semeni.MainActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class JsonExtractionTask extends AsyncTask<Void, Void, AppInfo.NetworksInfo> {

  private final Callback callback;

  public JsonExtractionTask(Callback callback) {
    this.callback = callback;
  }

  @Override
  protected AppInfo.NetworksInfo doInBackground(Void... voids) {
    try {

      new OkHttpClient.Builder()
          .connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS))
          .build();

      Retrofit retrofit =
          new Retrofit.Builder()
              .baseUrl("http://" + MainActivity.SERVER + "/" + MainActivity.appID + "/")
              .build();

      PageService requestAddress = retrofit.create(PageService.class);

      Call<ResponseBody> jsonCall = requestAddress.getJson();

      // Blocking call; for a non-successful status Retrofit leaves body() null, so the method
      // falls through and returns null.
      final Response<ResponseBody> response = jsonCall.execute();

      ResponseBody body = response.body();
      if (body != null) {
        String json = body.string();
        // Strips every "#JSON#" marker from the text so only the JSON is parsed.
        json = json.replace("#JSON#", "");
        Log.d("bla", json);
        // Gson fills only the fields whose names match JSON keys; missing keys stay null, which
        // the AppInfo getters treat as absent.
        return new Gson().fromJson(json, AppInfo.NetworksInfo.class);
      }
    } catch (IOException | JsonSyntaxException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(AppInfo.NetworksInfo info) {
    // info is null after any failure, so the callback has to handle null.
    callback.onAppInfoLoaded(info);
  }

  public interface Callback {
    void onAppInfoLoaded(AppInfo.NetworksInfo info);
  }

  interface PageService {
    @GET("info.txt")
    Call<ResponseBody> getJson();
  }


}
