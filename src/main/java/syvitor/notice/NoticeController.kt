/*
 * Fetches notice content for a channel and returns it to the caller as JSON text. The response
 * body from HttpRequestUtils.getHttp is decoded into RequestNotice.Result, and only a code of 200
 * sends its re-encoded data to success.
 */
package syvitor.notice

import androidx.appcompat.app.AppCompatActivity
import syvitor.notice.data.RequestNotice
import syvitor.utils.ConstantUtils
import syvitor.utils.HttpRequestUtils
import syvitor.utils.LogUtils
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class NoticeController {

    private val tag = "=== NoticeController ==="

    companion object {
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: NoticeController by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NoticeController()
        }
    }

    fun getNoticeContent(
        activity: AppCompatActivity,
        channel: Int,
        success: (data: String) -> Unit,
        fail: (data: String) -> Unit
    ) {
        HttpRequestUtils.getHttp(
            activity, ConstantUtils.NOTICE, "channel=$channel", "",
            { noticeInfo ->
                LogUtils.d("$tag getNoticeContent ===> it:${noticeInfo}")
                // The body's own code field, not the HTTP callback that delivered it, decides
                // whether the request succeeded.
                val result = Json.decodeFromString<RequestNotice.Result>(noticeInfo)
                if (result.code == 200) {
                    success(Json.encodeToString(result.data))
                } else {
                    fail(Json.encodeToString(RequestNotice.Failed(result.code, result.msg)))
                }
            }, { code, msg ->
                LogUtils.d("$tag getNoticeContent ===> code:$code,msg:$msg")
                // Request errors are encoded into the same Failed shape as non-200 codes, so fail
                // handlers parse one format.
                fail(Json.encodeToString(RequestNotice.Failed(code, msg)))
            })
    }

}
