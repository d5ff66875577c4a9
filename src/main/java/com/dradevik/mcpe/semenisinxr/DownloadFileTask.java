/*
 * Downloads the first configured map as a zip on a background thread, saves it in the
 * external-storage minecraftWorlds directory, extracts it there, then reports the result to the
 * callback on the main thread. doInBackground fetches the file through a Retrofit service whose
 * @Url argument is resolved against the base URL. writeResponseBodyToDisk then streams the body to
 * disk and checks the zip path and every entry with isInsideDir before extracting. Caught network,
 * IO and zip errors all yield false.
 */
package com.dradevik.mcpe.semenisinxr;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class DownloadFileTask extends AsyncTask<Void, Void, Boolean> {

  private final Callback callback;
  /**
   * Must contain a non-empty maps list, since both doInBackground and writeResponseBodyToDisk read
   * maps.get(0) without checking.
   */
  private final AppInfo.NetworksInfo info;

  public DownloadFileTask(Callback callback, AppInfo.NetworksInfo info) {
    this.callback = callback;
    this.info = info;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    String fileUrl = info.maps.get(0).mapUrl;
    try {
      Retrofit retrofit = new Retrofit.Builder().baseUrl("http://files.example/json/").build();
      FileDownloadService downloadService = retrofit.create(FileDownloadService.class);

      Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(fileUrl);
      // execute() blocks, which is allowed because doInBackground runs off the main thread; a
      // non-successful response falls through to return false.
      Response<ResponseBody> response = call.execute();
      if (response.isSuccessful()) {
        Log.d("bla", "server contacted and has file");
        boolean writtenToDisk = writeResponseBodyToDisk(response.body());
        Log.d("bla", "file download was a success? " + writtenToDisk);
        return writtenToDisk;
      }
    } catch (IOException | JsonSyntaxException e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    // Runs on the main thread after doInBackground finishes, so the callback may update UI.
    callback.onFileDownloaded(success);
  }

  private boolean writeResponseBodyToDisk(ResponseBody body) {
    String dirPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";
    try {
      File dir = new File(dirPath);
      if (!dir.exists()) {
        // The mkdirs result is ignored; if the directory still does not exist, FileOutputStream
        // throws and the method returns false.
        dir.mkdirs();
      }
      File downloadedZip = new File(dirPath + "/" + info.maps.get(0).mapName + ".zip");
      // The map name comes from the server, so the zip path is checked canonically; a name like
      // "../x" resolves outside dir and aborts the save.
      if (!isInsideDir(dir, downloadedZip)) {
        return false;
      }

      InputStream inputStream = null;
      OutputStream outputStream = null;

      try {
        byte[] buffer = new byte[4096];

        long fileSize = body.contentLength();
        long fileSizeDownloaded = 0;

        inputStream = body.byteStream();
        outputStream = new FileOutputStream(downloadedZip);

        // Copies in 4096-byte chunks until read returns -1; the byte count is only logged, and
        // contentLength can be -1 when the size is unknown.
        while (true) {
          int read = inputStream.read(buffer);
          if (read == -1) {
            break;
          }
          outputStream.write(buffer, 0, read);
          fileSizeDownloaded += read;
        }
        Log.d("bla", "file download: " + fileSizeDownloaded + " of " + fileSize);
        // Flushes so every written byte is in the file before ZipFile opens it.
        outputStream.flush();
        ZipFile zipFile = new ZipFile(downloadedZip);
        // Every entry is checked before any extraction, so a single entry such as "../a" rejects
        // the whole archive and nothing is extracted.
        for (Object header : zipFile.getFileHeaders()) {
          String entryName = ((FileHeader) header).getFileName();
          if (!isInsideDir(dir, new File(dir, entryName))) {
            return false;
          }
        }
        zipFile.extractAll(dirPath);
        return true;
      } catch (IOException | ZipException e) {
        return false;
      } finally {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      }
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Compares canonical paths, which resolve ".." and symlinks. The separator suffix stops a
   * sibling such as "minecraftWorlds2" from passing as inside "minecraftWorlds".
   */
  private static boolean isInsideDir(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
  }

  public interface Callback {
    void onFileDownloaded(boolean success);
  }

  interface FileDownloadService {
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
  }
}
