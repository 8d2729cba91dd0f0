/*
 * Declares the Retrofit calls of the report module, with paths relative to the client's base URL;
 * each returns a Call that the caller runs.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO
import fr.zenberel.modules.inform.core.rest.dto.UpdateStatusDto

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The reports of the CMS: a source's configuration, the sending of a report with its photos, the
 * user's sheets (the secure call answers 403 while the user's e-mail is not validated) and the
 * change of a sheet's status by an editor.
 */
interface InformService {

    /**
     * Returns the source's configuration wrapped in a ResultDTO.
     */
    @GET("moduleinform/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<InformConfiguration>>

    /**
     * Sends the report as the multipart parts the caller builds; the response body is returned
     * unread.
     */
    @Multipart
    @POST("moduleinform/{sourceId}/report")
    fun reportIssue(@Path("sourceId") sourceId: Long, @Part parts: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * Both sheet queries are POSTs so that the criteria travel in a body; they differ only in
     * path.
     */
    @POST("moduleinform/sheets")
    fun getSheets(@Body dto: GetSheetsDTO): Call<ResultDTO<ArrayList<SheetDTO>>>

    @POST("moduleinform/sheets/secure")
    fun getSheetsSecurely(@Body dto: GetSheetsDTO): Call<ResultDTO<ArrayList<SheetDTO>>>

    /**
     * Takes the sheet's uid in the path and the new status in the body.
     */
    @PUT("moduleinform/sheet/{uid}/status")
    fun updateStatus(@Path("uid") sheetUid: String, @Body dto: UpdateStatusDto): Call<ResponseBody>
}
