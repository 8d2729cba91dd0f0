/*
 * Builds the inform module's network calls on the shared repository base. Read calls pass a
 * caller-given cache age and receive the payload taken out of its result wrapper. The two write
 * calls, issue reports and status updates, always skip the cache and hand back the raw response
 * body.
 */
package fr.zenberel.modules.inform.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.inform.core.model.InformConfiguration
import fr.zenberel.modules.inform.core.rest.dto.GetSheetsDTO
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO
import fr.zenberel.modules.inform.core.rest.dto.UpdateStatusDto

import java.io.File
import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class InformRepository: BaseRepository<InformService>(InformService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<InformConfiguration>) {
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun getSheets(dto: GetSheetsDTO, maxCache: Int, callback: ApiCache.Callback<ArrayList<SheetDTO>>) {
        makeCallWithResultDTOResponse(service.getSheets(dto), maxCache, callback)
    }

    fun getSheetsSecurely(dto: GetSheetsDTO, maxCache: Int, callback: ApiCache.Callback<ArrayList<SheetDTO>>) {
        makeCallWithResultDTOResponse(service.getSheetsSecurely(dto), maxCache, callback)
    }

    /**
     * Sends the issue as one multipart request: a part named issue holding the JSON text as
     * issue.json, then one part named images per file, each keeping the file's own name; an empty
     * image list yields only the JSON part.
     */
    fun reportIssue(sourceId: Long, json: String, images: List<File>, callback: ApiCache.Callback<ResponseBody>) {
        val parts: MutableList<MultipartBody.Part> = ArrayList()

        // Json
        val bytes = json.toByteArray()
        val body = bytes.toRequestBody(MultipartBody.FORM, 0, bytes.size)
        parts.add(MultipartBody.Part.createFormData("issue", "issue.json", body))

        // Images
        for (image in images) {
            // The file body is read from disk when the request is written, not here, so the file
            // must still exist when the call runs.
            val imageBody = image.asRequestBody(MultipartBody.FORM)
            parts.add(MultipartBody.Part.createFormData("images", image.name, imageBody))
        }
        makeCall(service.reportIssue(sourceId, parts), CacheStrategy.NO_CACHE, callback)
    }

    fun updateStatus(sheetUid: String, userUid: String, status: String, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(service.updateStatus(sheetUid, UpdateStatusDto(userUid, status)), CacheStrategy.NO_CACHE, callback)
    }
}
