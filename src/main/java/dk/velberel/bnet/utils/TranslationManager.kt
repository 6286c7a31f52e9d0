/*
 * Turns translation keys into display text for generic form fields and picker values, and maps
 * translator language codes to the names of string resources that hold their display names. Form
 * texts go through getLokalisedString, which asks LokaliseResources for the key, and fall back to
 * the field's or item's own text, then to the key itself, when no translation comes back. Language
 * names go through getStringResourceByName, which resolves a resource by its name in the app's own
 * package. No state is kept between calls, so each method can be used on its own with any Context.
 */
package dk.velberel.bnet.utils

import android.content.Context
import android.text.TextUtils
import co.lokalise.android.sdk.LokaliseResources
import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue

class TranslationManager {
    /**
     * Each constant pairs a language code, in lanaugeCode, with the name of a string resource for
     * its display name, in lokaliseKey. In every entry except azure_language_slovenian_sl,
     * lokaliseKey is spelled the same as the constant's own name.
     */
    enum class AzureLanguage(val lanaugeCode: String, val lokaliseKey: String) {
        azure_language_afrikaans_af("af", "azure_language_afrikaans_af"),
        azure_language_albanian_sq("sq", "azure_language_albanian_sq"),
        azure_language_amharic_am("am", "azure_language_amharic_am"),
        azure_language_arabic_ar("ar", "azure_language_arabic_ar"),
        azure_language_armenian_hy("hy", "azure_language_armenian_hy"),
        azure_language_assamese_as("as", "azure_language_assamese_as"),
        azure_language_azerbaijani_az("az", "azure_language_azerbaijani_az"),
        azure_language_bangla_bn("bn", "azure_language_bangla_bn"),
        azure_language_bashkir_ba("ba", "azure_language_bashkir_ba"),
        azure_language_bosnian_latin_bs("bs", "azure_language_bosnian_latin_bs"),
        azure_language_bulgarian_bg("bg", "azure_language_bulgarian_bg"),
        azure_language_cantonese_traditional_yue("yue", "azure_language_cantonese_traditional_yue"),
        azure_language_catalan_ca("ca", "azure_language_catalan_ca"),
        azure_language_chinese_literary_lzh("lzh", "azure_language_chinese_literary_lzh"),
        azure_language_chinese_simplified_zh_hans("zh-Hans", "azure_language_chinese_simplified_zh_hans"),
        azure_language_chinese_traditional_zh_hant("zh-Hant", "azure_language_chinese_traditional_zh_hant"),
        azure_language_croatian_hr("hr", "azure_language_croatian_hr"),
        azure_language_czech_cs("cs", "azure_language_czech_cs"),
        azure_language_danish_da("da", "azure_language_danish_da"),
        azure_language_dari_prs("prs", "azure_language_dari_prs"),
        azure_language_divehi_dv("dv", "azure_language_divehi_dv"),
        azure_language_dutch_nl("nl", "azure_language_dutch_nl"),
        azure_language_english_en("en", "azure_language_english_en"),
        azure_language_estonian_et("et", "azure_language_estonian_et"),
        azure_language_fijian_fj("fj", "azure_language_fijian_fj"),
        azure_language_filipino_fil("fil", "azure_language_filipino_fil"),
        azure_language_finnish_fi("fi", "azure_language_finnish_fi"),
        azure_language_french_fr("fr", "azure_language_french_fr"),
        azure_language_french_canada_fr_ca("fr-ca", "azure_language_french_canada_fr_ca"),
        azure_language_georgian_ka("ka", "azure_language_georgian_ka"),
        azure_language_german_de("de", "azure_language_german_de"),
        azure_language_greek_el("el", "azure_language_greek_el"),
        azure_language_gujarati_gu("gu", "azure_language_gujarati_gu"),
        azure_language_haitian_creole_ht("ht", "azure_language_haitian_creole_ht"),
        azure_language_hebrew_he("he", "azure_language_hebrew_he"),
        azure_language_hindi_hi("hi", "azure_language_hindi_hi"),
        azure_language_hmong_daw_mww("mww", "azure_language_hmong_daw_mww"),
        azure_language_hungarian_hu("hu", "azure_language_hungarian_hu"),
        azure_language_icelandic_is("is", "azure_language_icelandic_is"),
        azure_language_indonesian_id("id", "azure_language_indonesian_id"),
        azure_language_inuktitut_iu("iu", "azure_language_inuktitut_iu"),
        azure_language_irish_ga("ga", "azure_language_irish_ga"),
        azure_language_italian_it("it", "azure_language_italian_it"),
        azure_language_japanese_ja("ja", "azure_language_japanese_ja"),
        azure_language_kannada_kn("kn", "azure_language_kannada_kn"),
        azure_language_kazakh_kk("kk", "azure_language_kazakh_kk"),
        azure_language_khmer_km("km", "azure_language_khmer_km"),
        azure_language_klingon_tlh_latn("tlh-Latn", "azure_language_klingon_tlh_latn"),
        azure_language_klingon_plqad_tlh_piqd("tlh-Piqd", "azure_language_klingon_plqad_tlh_piqd"),
        azure_language_korean_ko("ko", "azure_language_korean_ko"),
        azure_language_kurdish_central_ku("ku", "azure_language_kurdish_central_ku"),
        azure_language_kurdish_northern_kmr("kmr", "azure_language_kurdish_northern_kmr"),
        azure_language_kyrgyz_ky("ky", "azure_language_kyrgyz_ky"),
        azure_language_lao_lo("lo", "azure_language_lao_lo"),
        azure_language_latvian_lv("lv", "azure_language_latvian_lv"),
        azure_language_lithuanian_lt("lt", "azure_language_lithuanian_lt"),
        azure_language_macedonian_mk("mk", "azure_language_macedonian_mk"),
        azure_language_malagasy_mg("mg", "azure_language_malagasy_mg"),
        azure_language_malay_ms("ms", "azure_language_malay_ms"),
        azure_language_malayalam_ml("ml", "azure_language_malayalam_ml"),
        azure_language_maltese_mt("mt", "azure_language_maltese_mt"),
        azure_language_maori_mi("mi", "azure_language_maori_mi"),
        azure_language_marathi_mr("mr", "azure_language_marathi_mr"),
        azure_language_mongolian_cyrillic_mn_cyrl("mn-Cyrl", "azure_language_mongolian_cyrillic_mn_cyrl"),
        azure_language_mongolian_traditional_mn_mong("mn-Mong", "azure_language_mongolian_traditional_mn_mong"),
        azure_language_myanmar_my("my", "azure_language_myanmar_my"),
        azure_language_nepali_ne("ne", "azure_language_nepali_ne"),
        azure_language_norwegian_nb("nb", "azure_language_norwegian_nb"),
        azure_language_odia_or("or", "azure_language_odia_or"),
        azure_language_pashto_ps("ps", "azure_language_pashto_ps"),
        azure_language_persian_fa("fa", "azure_language_persian_fa"),
        azure_language_polish_pl("pl", "azure_language_polish_pl"),
        azure_language_portuguese_brazil_pt("pt", "azure_language_portuguese_brazil_pt"),
        azure_language_portuguese_portugal_pt_pt("pt-pt", "azure_language_portuguese_portugal_pt_pt"),
        azure_language_punjabi_pa("pa", "azure_language_punjabi_pa"),
        azure_language_queretaro_otomi_otq("otq", "azure_language_queretaro_otomi_otq"),
        azure_language_romanian_ro("ro", "azure_language_romanian_ro"),
        azure_language_russian_ru("ru", "azure_language_russian_ru"),
        azure_language_samoan_sm("sm", "azure_language_samoan_sm"),
        azure_language_serbian_cyrillic_sr_cyrl("sr-Cyrl", "azure_language_serbian_cyrillic_sr_cyrl"),
        azure_language_serbian_latin_sr_latn("sr-Latn", "azure_language_serbian_latin_sr_latn"),
        azure_language_slovak_sk("sk", "azure_language_slovak_sk"),
        azure_language_slovenian_sl("sl", ""), //No lokalise key
        azure_language_spanish_es("es", "azure_language_spanish_es"),
        azure_language_swahili_sw("sw", "azure_language_swahili_sw"),
        azure_language_swedish_sv("sv", "azure_language_swedish_sv"),
        azure_language_tahitian_ty("ty", "azure_language_tahitian_ty"),
        azure_language_tamil_ta("ta", "azure_language_tamil_ta"),
        azure_language_tatar_tt("tt", "azure_language_tatar_tt"),
        azure_language_telugu_te("te", "azure_language_telugu_te"),
        azure_language_thai_th("th", "azure_language_thai_th"),
        azure_language_tibetan_bo("bo", "azure_language_tibetan_bo"),
        azure_language_tigrinya_ti("ti", "azure_language_tigrinya_ti"),
        azure_language_tongan_to("to", "azure_language_tongan_to"),
        azure_language_turkish_tr("tr", "azure_language_turkish_tr"),
        azure_language_turkmen_tk("tk", "azure_language_turkmen_tk"),
        azure_language_ukrainian_uk("uk", "azure_language_ukrainian_uk"),
        azure_language_urdu_ur("ur", "azure_language_urdu_ur"),
        azure_language_uyghur_ug("ug", "azure_language_uyghur_ug"),
        azure_language_uzbek_latin_uz("uz", "azure_language_uzbek_latin_uz"),
        azure_language_vietnamese_vi("vi", "azure_language_vietnamese_vi"),
        azure_language_welsh_cy("cy", "azure_language_welsh_cy"),
        azure_language_yucatec_maya_yua("yua", "azure_language_yucatec_maya_yua");

        /**
         * Resolves lokaliseKey as a resource name through getStringResourceByName, so a key with
         * no matching string resource yields an empty string rather than null.
         */
        fun getTranslation(ctx : Context) : String? {
            return getStringResourceByName(this.lokaliseKey, ctx)
        }
    }

    companion object {
        /**
         * Chooses the label in this order: the translation of translationKey, then item.value,
         * then translationKey itself, then the literal "no translation". For example, key "k" with
         * no translation and value "Yes" gives "Yes"; the same key with an empty value gives "k";
         * a null key with value "Yes" gives "Yes"; a null key and null value give "no
         * translation".
         */
        fun getDisplayNameForDropdownItem(item : GenericFormPickerValue, context: Context): String? {
            return when{
                // This branch only runs when translationKey is non-null, so the innermost fallback
                // to the key itself always returns real text.
                item.translationKey != null -> getLokalisedString(item.translationKey, context).let {
                    when{
                        // TextUtils.isEmpty treats null and "" the same way, so a missing
                        // translation and an empty one both fall through to the fallback text.
                        TextUtils.isEmpty(it) -> when{
                            // The same emptiness test is used on value, so an empty value is
                            // skipped in favour of the key.
                            !TextUtils.isEmpty(item.value) -> item.value
                            else -> item.translationKey
                        }
                        else -> it
                    }
                }
                // Reached only when translationKey is null; here an empty value is returned as it
                // is, with no check for emptiness as in the branch above.
                item.value != null -> item.value
                else -> "no translation"
            }
        }

        /**
         * Picks the field name in the same order as getDisplayNameForDropdownItem, using
         * displayName where that method uses value, and then adds a trailing asterisk to required
         * fields. For example, a required field whose key has no translation and whose displayName
         * is "Email" becomes "Email*".
         */
        fun getDisplayNameForFormField(field: GenericFormField, context: Context): String? {
            val fieldName =
                when {
                    field.translationKey != null ->
                        getLokalisedString(field.translationKey, context).let {
                            when{
                                TextUtils.isEmpty(it) -> when{
                                    // An empty displayName is skipped here in favour of the
                                    // translation key, so the label never ends up blank while a
                                    // key exists.
                                    !TextUtils.isEmpty(field.displayName) -> field.displayName
                                    else -> field.translationKey
                                }
                                else -> it
                            }
                        }

                    // As in the dropdown method, this branch runs only without a translation key
                    // and accepts an empty displayName without a fallback.
                    field.displayName != null -> field.displayName
                    else -> "no translation"
                }

            // Only an isRequired equal to true adds the marker; any other value returns the name
            // unchanged.
            return when (field.isRequired) {
                // The asterisk is appended to whichever text was chosen above, translated or
                // fallback, so "Name" becomes "Name*".
                true -> "$fieldName*"
                else -> fieldName
            }
        }

        /**
         * A new LokaliseResources wrapper is built on each call, and the key, null included, is
         * handed to it unchanged; callers treat an empty or null result as untranslated.
         */
        fun getLokalisedString(key: String?, context: Context): String? {
            return LokaliseResources(context).getString(key)
        }

        /**
         * getIdentifier looks the name up at run time among the string resources of the app's own
         * package and gives 0 when no such resource exists.
         */
        fun getStringResourceByName(aString: String, context: Context): String? {
            val packageName = context.packageName
            val resId =
                context.resources.getIdentifier(aString, "string", packageName)
            // The zero check is needed because context.getString with an id of 0 would throw
            // Resources.NotFoundException; returning an empty string instead lets callers test for
            // a missing name without catching an exception.
            return if (resId == 0) {
                ""
            } else context.getString(resId)
        }
    }
}
