/*
 * Gson result of a face image upload: stored file path, face token and faceset id, each nullable.
 */
package com.bratetec.commons.service.v2.data

import com.google.gson.annotations.SerializedName

data class AppFaceUploadFaceImage(
    @SerializedName("file_path")
    val filePath: String?,
    @SerializedName("face_token")
    val faceToken: String?,
    @SerializedName("faceset_id")
    val facesetId: Int?
)
