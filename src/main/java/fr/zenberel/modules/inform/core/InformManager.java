/*
 * Sends issue reports with photos, loads the report configuration and sheet lists, and updates
 * sheet statuses through an InformRepository, turning repository callbacks into the callers' own.
 * The authenticated flag, set from outside, chooses between the two sheet endpoints and decides
 * whether the reporter profile comes from the login profile or from Hawk storage.
 * resizeAndSaveImage shrinks and rotates each photo the user picks and writes it as JPEG into a
 * cache folder. reportIssue uploads those paths and deletes the files once the upload succeeds.
 * The sheet being edited and the anonymous profile are also kept in Hawk under fixed keys.
 */
package fr.zenberel.modules.inform.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.rest.exception.HttpErrorException;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.core.rest.InformRepository;
import fr.zenberel.modules.inform.core.rest.converter.Converter;
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class InformManager extends AbstractManager {

   /**
    * Hawk keys shared by the getters and setters below; renaming one leaves values saved under the
    * old key unreachable.
    */
   private static final String     INFORM_PROFILE = "inform.profile";
   private static final String     INFORM_SHEET = "inform.sheet";
   /**
    * Longest allowed side, in pixels, of a saved photo; larger images are scaled down in
    * resizeAndSaveImage.
    */
   private static final int        MAX_SIZE = 1024;

   private final InformRepository  repository = new InformRepository();
   /**
    * Folder under the app cache dir that holds resized photos; it ends with a slash and is created
    * in the constructor.
    */
   private final String imageDirectory;
   private final SettingsManager   settings;

   /**
    * Starts false and only setAuthenticated changes it; retrieveSheets and getProfile read it on
    * every call, so it must be set before they run.
    */
   private boolean                 authenticated = false;

   /**
    * onSuccess tells in fromCache whether the sheets came from the cache. A 403 error goes to
    * onEmailValidationRequire and not to onFail.
    */
   public interface OnSheetsRetrieved {
      /**
       * The list is built by Converter from the DTOs; e is any error the repository passed along
       * with the data.
       */
      void onSuccess(ArrayList<InformSheet> sheets, boolean fromCache, Exception e);
      void onFail(Exception e);
      void onEmailValidationRequire();
   }

   public InformManager(Context context) {
      settings = SettingsManager_.getInstance_(context);
      imageDirectory = context.getCacheDir() + "/reportIssue/photos/";

      // The mkdirs result is ignored; it also returns false when the folder already exists.
      new File(imageDirectory).mkdirs();
   }

   // region callbacks
   public void reportIssue(Context context, String categoriId, String subCategoryId, final InformSheet sheet, UserProfile profile,
                                    final ApiCache.Callback<Boolean> callback) {

      // Fields are put one by one; a JSONException is only logged, so the request still goes out
      // with the fields put so far.
      JSONObject json = new JSONObject();
      try {
         json.put("category", categoriId);
         json.put("subCategory", subCategoryId);
         json.put("comment", sheet.getDescription());
         json.put("address", sheet.getAddress());

         LatLng latLng = sheet.getLatLng();
         // A sheet without a position sends "0" for both coordinates, as strings rather than
         // numbers.
         json.put("latitude", String.valueOf(latLng != null ? latLng.latitude : 0));
         json.put("longitude", String.valueOf(latLng != null ? latLng.longitude : 0));

         json.put("lastName", profile.getLastName());
         json.put("firstName", profile.getFirstName());
         json.put("email", profile.getEmail());
         json.put("telephone", profile.getPhone());

         json.put("notificationToken", "");
         json.put("language", LanguageHelper.getLanguageISO2Value());

         json.put("uid", settings.getUid());
      } catch (JSONException e) {
         Logger.debug(e.getMessage());
      }

      String jsonString = json.toString();
      Logger.debug("json  " + jsonString);

      // Photo paths become File objects handed to the repository for upload; a null photo list
      // sends none.
      ArrayList<File> imageList = new ArrayList<>();
      if (sheet.getPhotos() != null) {
         for(String path : sheet.getPhotos()) {
            imageList.add(new File(path));
         }
      }

      repository.reportIssue(getSourceId(), jsonString, imageList, new ApiCache.Callback<ResponseBody>() {
         @Override
         public void onDataRetrieved(ResponseBody data, DateTime dataDate, boolean wasInCache, Exception e) {
            // Local photo files are deleted only on success; on failure they are kept.
            if (sheet.getPhotos() != null) {
               for(String path : sheet.getPhotos()) {
                  removeImage(path);
               }
            }
            // Callers get true instead of the response body; the date, cache flag and error are
            // passed through unchanged.
            callback.onDataRetrieved(true, dataDate, wasInCache, e);
         }

         @Override
         public void onDataNotRetrieved(Exception e) {
            callback.onDataNotRetrieved(e);
         }
      });
   }

   public void retrieveConfiguration(int maxCache, ApiCache.Callback<InformConfiguration> callback) {
      repository.getConfiguration(getSourceId(), maxCache, callback);
   }

   public void retrieveSheets(final String categoryUID, final int maxCache, final InformConfiguration configuration, Context context, final OnSheetsRetrieved callback) {
      // Sheet query for one category, tied to the app config id and the settings uid.
      GetSheetsDTO parameters = new GetSheetsDTO(Config.getInstance().getId(), settings.getUid(), categoryUID, "ANDROID", "ANDROID");
      ApiCache.Callback<ArrayList<SheetDTO>> cb = new ApiCache.Callback<ArrayList<SheetDTO>>() {
         @Override
         public void onDataRetrieved(ArrayList<SheetDTO> data, DateTime dateTime, boolean wasInCache, Exception error) {
            callback.onSuccess(Converter.convert(data, configuration, context), wasInCache, error);
         }

         @Override
         public void onDataNotRetrieved(Exception error) {
            // Only HTTP 403 goes to onEmailValidationRequire; any other error, including other
            // HTTP codes and non-HTTP errors, goes to onFail.
            if (error instanceof HttpErrorException && ((HttpErrorException) error).getCode() == 403) {
               callback.onEmailValidationRequire();
            } else {
               callback.onFail(error);
            }
         }
      };

      // When authenticated, getSheets is used; otherwise getSheetsSecurely is used. Both get the
      // same parameters and callback.
      if (authenticated) {
         repository.getSheets(parameters, maxCache, cb);
      } else {
         repository.getSheetsSecurely(parameters, maxCache, cb);
      }
   }

   public void updateStatus(final InformSheet sheet, final Status status, final ApiCache.Callback<Void> callback) {
      // A missing status or status value fails at once through the callback with a
      // NullPointerException, and no request is made.
      if (status == null || status.getStatus() == null) {
         callback.onDataNotRetrieved(new NullPointerException());
         return;
      }
      repository.updateStatus(sheet.getUid(), settings.getUid(), status.getStatus(), new ApiCache.Callback<ResponseBody>() {
         @Override
         public void onDataRetrieved(ResponseBody data, DateTime dateTime, boolean wasInCache, Exception error) {
            // The response body is dropped; success is reported with null data.
            callback.onDataRetrieved(null, dateTime, wasInCache, error);
         }

         @Override
         public void onDataNotRetrieved(Exception error) {
            callback.onDataNotRetrieved(error);
         }
      });
   }

   // endregion

   public InformSheet getCurrentSheet() {
      // Returns null when no sheet has been stored yet.
      return Hawk.get(INFORM_SHEET);
   }

   public void setCurrentSheet(InformSheet sheet) {
      Hawk.put(INFORM_SHEET, sheet);
   }

   public UserProfile getProfile() {
      // When authenticated, only the email and names are copied from the login profile, so the
      // phone is not set, and a profile saved with setProfile is not read.
      if (authenticated) {
         Profile profile = new LoginManager().loadProfile();
         if (profile != null) {
            UserProfile userProfile = new UserProfile();
            userProfile.setEmail(profile.getEmail());
            userProfile.setFirstName(profile.getFirstname());
            userProfile.setLastName(profile.getLastname());
            return userProfile;
         }
      } else {
         UserProfile profile = Hawk.get(INFORM_PROFILE);
         if (profile != null) {
            return profile;
         }
      }
      // Fallback for both branches, so this method never returns null.
      return new UserProfile();
   }

   public void setProfile(UserProfile profile) {
      Hawk.put(INFORM_PROFILE, profile);
   }

   public String resizeAndSaveImage(ContentResolver contentResolver, Uri photoUri) throws IOException {
      Bitmap bitmap;
      // The Uri is opened twice because decoding consumes the first stream and ExifInterface must
      // read from the start.
      try (InputStream in = contentResolver.openInputStream(photoUri)) {
         bitmap = BitmapFactory.decodeStream(in);
      }
      ExifInterface ei;
      try (InputStream in = contentResolver.openInputStream(photoUri)) {
         ei = new ExifInterface(in);
      }
      // Photos without an orientation tag count as normal, which gives 0 degrees.
      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      int degree = exifToDegrees(orientation);

      Matrix matrix = new Matrix();
      // Only the longest side is checked: 4000x3000 gives max 4000 and scale 1024/4000 = 0.256, so
      // the output is 1024x768. Images within 1024 on both sides keep their size.
      if (bitmap.getWidth() > MAX_SIZE || bitmap.getHeight() > MAX_SIZE) {
         Logger.debug("image too big :\u00a0" + bitmap.getWidth() + "x" + bitmap.getHeight());
         int max = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
         float scale = (float) MAX_SIZE / max;
         matrix.setScale(scale, scale);
      }
      if (degree != 0) {
         // postRotate applies the turn after the scale, so the size limit holds for the rotated
         // image too.
         matrix.postRotate(degree);
      }

      // A single createBitmap call both scales and rotates; filtering is on to smooth the
      // downscale.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

      // The file name is the current time in milliseconds.
      File file = new File(imageDirectory, new Date().getTime() + ".jpg");

      // JPEG at quality 75. The output stream is closed before the path is returned.
      try (FileOutputStream fos = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
      }
      return file.getAbsolutePath();
   }

   /**
    * Returns false both when the file is missing and when the deletion fails.
    */
   public boolean removeImage(String path) {
      File file = new File(path);
      if (file.exists()) {
         return file.delete();
      }
      return false;
   }

   /**
    * Only the three plain rotations map to degrees; mirrored orientations and any other value give
    * 0, so those photos are saved unrotated.
    */
   private static int exifToDegrees(int exifOrientation) {
      if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
         return 90;
      } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
         return 180;
      } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
         return 270;
      }
      return 0;
   }
   public void setAuthenticated(boolean authenticated) {
      this.authenticated = authenticated;
   }
}
