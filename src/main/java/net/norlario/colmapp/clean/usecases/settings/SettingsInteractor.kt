/*
 * Fetches remote app settings and feedback questions through SettingsRepository and copies the
 * results into repository fields and UserUtility. fetchSettings sends the last stored hash.
 * processSettingResponse then indexes every setting by code, reads the colmapp settings block,
 * stores the new hash and derives terms, privacy, invite and feedback fields.
 * processLegacySettings repeats part of that mapping into UserUtility, so it must run after the
 * map is filled. shouldUpdateVersion reads the version cached by an earlier fetchSettings.
 */
package net.norlario.colmapp.clean.usecases.settings

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.SettingResponse
import net.norlario.colmapp.model.entities.Settings
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.user.UserUtility
import retrofit2.Response

class SettingsInteractor {
    private val TAG = SettingsInteractor::class.java.simpleName
    private val repository: SettingsRepository = SettingsRepository

    /**
     * An empty hash is sent when no earlier fetch stored one. The hash saved by
     * processSettingResponse is sent on the next call.
     */
    fun fetchSettings() = repository.getSettings(repository.currentHash?: "").flatMap {
        Single.just(processSettingResponse(it))
    }

    /**
     * On success the question list, possibly null, is stored in both the repository and
     * UserUtility. Otherwise only the parsed error message is reported, falling back to an empty
     * string.
     */
    fun fetchFeedbackQuestions() = repository.fetchFeedbackQuestions().flatMap {
        val output = Output(it.isSuccessful, "")
        if(it.isSuccessful){
            repository.feedbackQuestions = it.body()?.data
            UserUtility.setFeedbackQuestions(repository.feedbackQuestions)

        } else {
            output.message = Utility.parseError(it.errorBody()?.string())?.message?:""
        }
        Single.just(output)
    }

    private fun processSettingResponse(response: Response<BaseResponse<SettingResponse>>): Output {

        // The message starts as the HTTP status message. isSuccess becomes false on an error body,
        // or when the body, data or settings list is missing; in that missing-data case nothing is
        // cached.
        val output = Output( true , response.message())
        output.isSuccess = true
        if (response.errorBody() != null) {
            output.isSuccess = false
        } else {
            val data = response.body()?.data

            if (data?.settings == null) {
                output.isSuccess = false
                return output
            }

            // Entries are keyed by the parsed code, so a later entry with the same code replaces
            // an earlier one.
            for (settings in data.settings!!) {
                repository.appSettingsMap[Settings.Code.getSettingsCodeFromString(settings.code)] = settings
            }

            // This matches against the raw code string, so it does not depend on how codes were
            // parsed for the map.
            val colmappSettings = data.settings!!.firstOrNull { it.code == Settings.Code.COLMAPP_SETTINGS.value }
            if (colmappSettings != null) {
                repository.beerHolidayQuestions = colmappSettings.content.beerHolidayQuestions
                repository.labelPreHome = colmappSettings.content.labelPreHome
                repository.beerHolidayImage = colmappSettings.content.beerHolidayStoreImageUrl
                repository.currentColmappVersion = colmappSettings.content.currentColmappVersion
            }

            repository.currentHash = data.hash

            repository.termsText = Utility.decode(repository.appSettingsMap[Settings.Code.TERMS_AND_CONDITIONS]?.content?.htmlValue)
            repository.privacyText = Utility.decode(repository.appSettingsMap[Settings.Code.PRIVACY_POLICY]?.content?.htmlValue)
            repository.inviteCode = repository.appSettingsMap[Settings.Code.SHARE_COLMAPP_LINK]?.content?.customerInvitationCode
            repository.inviteLink = repository.appSettingsMap[Settings.Code.SHARE_COLMAPP_LINK]?.content?.downloadLink

            try {
                // as? yields null instead of throwing when a value is not a list, and the element
                // type is unchecked at runtime. When several entries carry the same key, the last
                // one wins.
                colmappSettings?.content?.settings?.forEach { content ->
                    if (content.additionalProperties.containsKey("feedback_rate_questions")) {
                        repository.feedbackRateQuestions = content.additionalProperties["feedback_rate_questions"] as? List<Int>
                    }
                    if (content.additionalProperties.containsKey("feedback_cancel_questions")) {
                        repository.feedbackCancelQuestions = content.additionalProperties["feedback_cancel_questions"] as? List<Int>
                    }
                    if (content.additionalProperties.containsKey("feedback_rate_checkin_questions")) {
                        repository.feedbackRateCheckinQuestions = content.additionalProperties["feedback_rate_checkin_questions"] as? List<Int>
                    }
                    if (content.additionalProperties.containsKey("feedback_not_received_questions")) {
                        repository.feedbackNotReceivedQuestions = content.additionalProperties["feedback_not_received_questions"] as? List<Int>
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error trying to load feedback rate questions...")
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            processLegacySettings()
        }

        return output
    }

    /**
     * Returns the negated result of VersionComparator comparing the fixed "7.8" against the
     * Android version cached from settings. An empty string is passed when no version has been
     * fetched.
     */
    fun shouldUpdateVersion(): Boolean =
            !VersionComparator().isGreaterOrEqualThan("7.8", repository.currentColmappVersion?.android ?: "")


    private fun processLegacySettings() {
        UserUtility.setTermsText(Utility.decode(repository.appSettingsMap[Settings.Code.TERMS_AND_CONDITIONS]?.content?.htmlValue))
        UserUtility.setPrivacyText(Utility.decode(repository.appSettingsMap[Settings.Code.PRIVACY_POLICY]?.content?.htmlValue))
        UserUtility.setInviteCode(repository.appSettingsMap[Settings.Code.SHARE_COLMAPP_LINK]?.content?.customerInvitationCode)
        UserUtility.setInviteLink(repository.appSettingsMap[Settings.Code.SHARE_COLMAPP_LINK]?.content?.downloadLink)
        try {
            // Because of the else-if, an entry holding both keys sets only the rate questions. The
            // hard cast throws on a non-list value, and the catch then resets both lists to empty.
            repository.appSettingsMap[Settings.Code.COLMAPP_SETTINGS]?.content?.settings?.forEach { content ->
                if(content.additionalProperties.containsKey("feedback_rate_questions")) {
                    UserUtility.setFeedback_rate_questions(content.additionalProperties["feedback_rate_questions"] as List<Int>)
                } else if(content.additionalProperties.containsKey("feedback_cancel_questions")) {
                    UserUtility.setFeedback_cancel_questions(content.additionalProperties["feedback_cancel_questions"] as List<Int>)
                }
            }
        } catch (e: Exception) {
            UserUtility.setFeedback_rate_questions(emptyList())
            UserUtility.setFeedback_cancel_questions(emptyList())
            Log.d(TAG, "error trying to load feedback rate questions...")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * isSuccess and message are mutable so processing can change them after creation.
     */
    data class Output(var isSuccess: Boolean, var message: String)

}
