/*
 * Turns server-described form fields into display models, keeps that list as the live state of an
 * on-screen form, and sends the user's entries back as multipart data. init must run first: it
 * sets the repository, the three endpoint URLs, the media type used in image URLs, and the
 * FragmentManager that picker models receive. setupGenericModelFieldList or
 * updateGenericModelFieldList then map each field to a model through getModelForField. The add,
 * switch and delete methods swap entries in that list as images and signatures are chosen or
 * removed, matching entries by each field's multipart key. postGenericForm and
 * postGenericFormUpdate walk the current list, turn each kind of model into sections or file
 * parts, and hand them to the repository, whose LiveData result the caller observes.
 */
package dk.velberel.bnet.area.genericform;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.CacheImageSize;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFieldType;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomMultipleIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.fragments.nemplads.Utils;
import dk.velberel.bnet.repositories.genericform.GenericFormRepository;
import dk.velberel.bnet.repositories.genericform.IGenericFormRepository;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.SingleLiveEvent;
import dk.velberel.bnet.utils.TranslationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GenericFormViewModel extends AndroidViewModel {

   /**
    * Repository set by init; every fetch and post goes through it, so calling those before init
    * fails.
    */
   private IGenericFormRepository genericFormRepository;
   /**
    * URL for fetching the form and for the test error call, stored by init.
    */
   private MutableLiveData<String> getUrlLiveData;
   /**
    * Endpoint used by postGenericForm.
    */
   private MutableLiveData<String> postUrlLiveData;
   /**
    * Endpoint used by postGenericFormUpdate.
    */
   private MutableLiveData<String> postUpdateUrlLiveData;
   /**
    * The model the user last acted on. The add and switch methods read it and cast it to a button
    * model, so the UI must set it before starting an image or signature pick.
    * updateGenericModelFieldList clears it.
    */
   private MutableLiveData<BaseViewContainerModel> currentSelectedGenericModel;
   /**
    * The rendered form. Every mutator builds a new ArrayList and sets it instead of editing the
    * current list, so observers always receive a fresh list. It is created lazily by the setup and
    * update methods; the append, remove, replace and post methods assume it already holds a list.
    */
   private SingleLiveEvent<List<BaseViewContainerModel>> genericModelFieldListLiveData;
   /**
    * Extra files queued through addSignatureFile. Created on first use and only read when
    * postGenericForm builds its parts.
    */
   private ArrayList<MultiPartFile> additionalMultipartFiles;
   /**
    * Sections supplied by the consumer of this ViewModel; both post methods put them ahead of the
    * form's own data.
    */
   private MutableLiveData<List<MultipartSection>> additionalMultipartSectionLiveData;
   /**
    * Its name is placed into every image URL built by getShowIconValueModel, so init must set it
    * before such fields are mapped.
    */
   private NemBornMediaType mediaType;
   /**
    * Passed to every picker model built here so the model can show its dialog.
    */
   private FragmentManager fragmentManager;
   /**
    * The Application passed to the constructor; used for string resources, raw resources and
    * translated field names.
    */
   private Context context;

   /**
    * Stores the Application itself as the context that every builder method below uses.
    */
   public GenericFormViewModel(@NonNull final Application application) {
      super(application);
      this.context = application;
   }

   /**
    * Builds one model per field, in field order, and publishes the list. getModelForField returns
    * null for unhandled types, for a null type, and for ShowImage or ShowFile without a default
    * value. That null is added as is, so the list size always equals the field count. Every call
    * returns the same SingleLiveEvent, which is created only the first time.
    */
   public LiveData<List<BaseViewContainerModel>> setupGenericModelFieldList(List<GenericFormField> genericFormFields) {
      if (genericModelFieldListLiveData == null) {
         genericModelFieldListLiveData = new SingleLiveEvent<>();
      }
      ArrayList<BaseViewContainerModel> viewModels = new ArrayList<>();
      for (GenericFormField field : genericFormFields) {
         BaseViewContainerModel model = getModelForField(field);
         viewModels.add(model);
      }
      // LiveData.setValue must run on the main thread, so this method and every other mutator here
      // must be called from it.
      genericModelFieldListLiveData.setValue(viewModels);
      return genericModelFieldListLiveData;
   }

   /**
    * Appends to a copy of the current list, so the new entry follows every field. addPictureModel
    * uses this so each extra image lands after all fields. The list must already have been built.
    */
   private void appendGenericModelFiledMap(BaseViewContainerModel updatedModel) {
      ArrayList<BaseViewContainerModel> newList = new ArrayList<>();
      newList.addAll(genericModelFieldListLiveData.getValue());

      //add the updated model at the end
      newList.add(updatedModel);
      genericModelFieldListLiveData.setValue(newList);
   }

   /**
    * Removes the first entry equal to the given model from a copy of the list. If the model is
    * absent, the same content is set again.
    */
   private void removeFromGenericModelFieldMap(BaseViewContainerModel updatedModel) {
      ArrayList<BaseViewContainerModel> newList = new ArrayList<>(genericModelFieldListLiveData.getValue());
      newList.remove(updatedModel);
      genericModelFieldListLiveData.setValue(newList);
   }

   /**
    * Replaces each entry whose field has the same multipart key as the updated model's field with
    * the updated model itself. Entries whose associated data is not a GenericFormField are left
    * out of the new list. If two entries share the key, both positions receive the same instance.
    * A null key on the updated field matches nothing, so the list is set again unchanged. The
    * updated model must carry a GenericFormField, or the cast fails.
    */
   public void updateGenericModelFieldMap(BaseViewContainerModel updatedModel) {
      ArrayList<BaseViewContainerModel> newList = new ArrayList<>();
      GenericFormField updatedModelField = (GenericFormField)updatedModel.getAssociatedDataModel();
      String multipartkey = updatedModelField.getMultiPartKey();

      // Entries are visited in order, so the replacement keeps the field's position in the form.
      for (BaseViewContainerModel oldModel: genericModelFieldListLiveData.getValue()) {
         if (oldModel.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField oldField = (GenericFormField)oldModel.getAssociatedDataModel();
            if (oldField.getMultiPartKey() != null && oldField.getMultiPartKey().equals(multipartkey)) {
               //Multipart key match, update
               newList.add(updatedModel);
            } else {
               //Does not match, use the existing one
               newList.add(oldModel);
            }
         }
      }
      genericModelFieldListLiveData.setValue(newList);
   }

   /**
    * Exposes the same SingleLiveEvent that the setup methods fill; it is null until one of them
    * has run.
    */
   public LiveData<List<BaseViewContainerModel>> getFormsLiveData() {
      return this.genericModelFieldListLiveData;
   }

   /**
    * Rebuilds the list after the form is fetched again, but keeps the user's state for the field
    * types returned by typesToKeepWhenFormRefresh. For such a field, every existing model with the
    * same multipart key is carried over. That can be zero, one or several entries, for example a
    * button plus two added images. getModels reads the old list, so the loop must finish before
    * setValue replaces it. The selection is cleared first so no stale model stays selected.
    */
   public LiveData<List<BaseViewContainerModel>> updateGenericModelFieldList(List<GenericFormField> genericFormFields) {
      setCurrentContainerModel(null);
      if (genericModelFieldListLiveData == null) {
         genericModelFieldListLiveData = new SingleLiveEvent<>();
      }
      ArrayList<BaseViewContainerModel> viewModels = new ArrayList<>();
      // Converted to a list so that contains can test each field type.
      List<GenericFormFieldType> noReset = Arrays.asList(GenericFormFieldType.Companion.typesToKeepWhenFormRefresh());
      for (GenericFormField field : genericFormFields) {
         if (noReset.contains(field.getFieldType())) {
            // A kept type whose key has no existing model adds nothing, so that field drops out of
            // the rebuilt list.
            List<BaseViewContainerModel> modelsWithSameMultipartkey = getModels(field.getMultiPartKey());
            viewModels.addAll(modelsWithSameMultipartkey);
         } else {
            BaseViewContainerModel model = getModelForField(field);
            viewModels.add(model);
         }
      }
      genericModelFieldListLiveData.setValue(viewModels);
      return genericModelFieldListLiveData;
   }

   /**
    * Picks the builder by field type. Text, multi-line and numeric inputs share one builder and
    * differ only in the Android input type flags. InputImage and InputSignature show the stored
    * image when a default value exists, and otherwise a button to add one. InputImages and
    * InputContract always start as a button. Returns null when the type is null or unhandled.
    */
   private BaseViewContainerModel getModelForField(GenericFormField field) {
      BaseViewContainerModel model = null;

      if (field.getFieldType() != null) {
         switch (field.getFieldType()) {
            case InputText:
               model = getInputTextModel(field, InputType.TYPE_CLASS_TEXT);
               break;
            case InputMultipleLineText:
               model = getInputTextModel(field, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
               break;
            case InputDate:
               model = getTextHintDateModel(field, field.isReadOnly());
               break;
            case InputDropDown:
               model = getStringPickerModel(field, true, this.fragmentManager);
               break;
            case InputDropDownMultiple:
               model = getStringPickerModel(field, false, this.fragmentManager);
               break;
            case InputNumeric:
               model = getInputTextModel(field, InputType.TYPE_CLASS_NUMBER);
               break;
            case InputImage:
               if (field.getDefaultValue() != null && !field.getDefaultValue().isEmpty()) {
                  model = getShowIconValueModel(field);
               } else {
                  model = getInputSimpleTextButton(field);
               }
               break;
            case InputImages:
               model = getInputSimpleTextButton(field);
               break;
            case InputSignature:
               if (field.getDefaultValue() != null && !field.getDefaultValue().isEmpty()) {
                  model = getShowIconValueModel(field);
               } else {
                  model = getInputSimpleTextButton(field);
               }
               break;
            case InputContract:
               model = getInputSimpleTextButton(field);
               break;
            case ShowHeader:
               model = getShowHeaderModel(field);
               break;
            case ShowTextBody:
               model = getShowTextBodyModel(field);
               break;
            case ShowIconValue:
               model = getShowIconValueModel(field);
               break;
            case ShowAvatar:
               model = getShowAvatarModel(field);
               break;
            case ShowImage:
               if (field.getDefaultValue() != null && !field.getDefaultValue().isEmpty()) {
                  model = getShowIconValueModel(field);
               }
               break;
            case ShowFile:
               if (field.getDefaultValue() != null && !field.getDefaultValue().isEmpty()) {
                  model = getShowFileModel(field);
               }
               break;
            case ShowDate:
               //Render as a read-only date
               model = getTextHintDateModel(field, true);
               break;
            default:
               //No model
               break;
         }
      }

      return model;
   }

   /**
    * Builds a picker whose choices come from the field's dropdown values, labelled with their
    * translated names. singleSelect is true for InputDropDown and false for InputDropDownMultiple.
    * A null dropdown list gives a picker with no choices.
    */
   private FormViewMultiplePickerModel<GenericFormField> getStringPickerModel(GenericFormField field, Boolean singleSelect, FragmentManager fragmentManager) {
      ArrayList<FormPickerStringDialog.Choice> dropdownValues = new ArrayList<>();
      if (field.getDropDownValues() != null) {
         for (GenericFormPickerValue genericFormPickerValue : field.getDropDownValues()) {
            String displayNameForDropdownItem = TranslationManager.Companion.getDisplayNameForDropdownItem(genericFormPickerValue, context);
            //Select the choice, if the default value has a key that matches the current key of the dropdown item
            Boolean selected = Arrays.asList(field.getDefaultValue().split(",")).contains(genericFormPickerValue.getKey()) ? true : false;
            dropdownValues.add(new FormPickerStringDialog.Choice(displayNameForDropdownItem, selected, genericFormPickerValue));
         }
      }
      FormViewMultiplePickerModel<GenericFormField> tempModel = new FormViewMultiplePickerModel<>(field, context, dropdownValues, singleSelect, fragmentManager);
      tempModel.setAssociatedDataModel(field);
      tempModel.setReadOnly(field.isReadOnly());
      tempModel.setHeaderText(TranslationManager.Companion.getDisplayNameForFormField(field, context));
      return tempModel;
   }

   /**
    * Builds a date-time picker from the default value parsed as a JSON date. The minimum and the
    * maximum date are both set to the moment the picker is built.
    */
   private FormViewDatePickerModel<GenericFormField> getDatePicker(GenericFormField field) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      Date valueDate = Utils.ParseJSONDate(field.getDefaultValue());
      Date minDate = new Date();
      Date maxDate = new Date();
      FormFieldInputDateMeta.FormFieldInputDateType dateType = FormFieldInputDateMeta.FormFieldInputDateType.DateTime;
      return new FormViewDatePickerModel<>(headerText, valueDate, minDate, maxDate, dateType, fragmentManager, field, this.context);
   }

   /**
    * Button model for image, signature and contract fields; the add and switch methods expect the
    * current selection to be of this type.
    */
   private CustomSimpleTextButtonModel<GenericFormField> getInputSimpleTextButton(GenericFormField field) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomSimpleTextButtonModel<GenericFormField> model = new CustomSimpleTextButtonModel<>(headerText);
      model.setAssociatedDataModel(field);
      model.setReadOnly(field.isReadOnly());
      return model;
   }

   /**
    * Text input with the given input type flags and the field's validation pattern. A null default
    * leaves the input text at whatever the model starts with.
    */
   private CustomGenericTextInputModel<GenericFormField> getInputTextModel(GenericFormField field, int formatType) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomGenericTextInputModel model = new CustomGenericTextInputModel(headerText, formatType, field.getValidationPattern());
      if (field.getDefaultValue() != null) {
         model.setInputText(field.getDefaultValue());
      }
      model.setAssociatedDataModel(field);
      model.setReadOnly(field.isReadOnly());
      return model;
   }

   /**
    * Display-only text body carrying just the translated title and its field.
    */
   private CustomGenericTextBodyModel<GenericFormField> getShowTextBodyModel(GenericFormField field) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomGenericTextBodyModel model = new CustomGenericTextBodyModel<GenericFormField>(headerText);
      model.setAssociatedDataModel(field);
      return model;
   }

   /**
    * Display-only header carrying just the translated title and its field.
    */
   private CustomGenericHeaderModel<GenericFormField> getShowHeaderModel(GenericFormField field) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomGenericHeaderModel model = new CustomGenericHeaderModel<>(headerText);
      model.setAssociatedDataModel(field);
      return model;
   }

   /**
    * Date shown as selectable text. The default value must match yyyy-MM-dd'T'HH:mm:ss. It is
    * displayed as a medium-style date in the app locale, while the raw string is kept as value
    * data, which is what the post methods send.
    */
   private CustomFormSelectableTextHintModel<GenericFormField> getTextHintDateModel(GenericFormField field, boolean readOnly) {
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomFormSelectableTextHintModel<GenericFormField> model = new CustomFormSelectableTextHintModel(headerText);
      model.setAssociatedDataModel(field);
      try {
         // TextUtils.isEmpty treats null and "" alike, so both take the placeholder branch.
         if (!TextUtils.isEmpty(field.getDefaultValue())) {
            //Set the date string value on the model, and format according to locale
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Config.locale);
            // If parsing fails, the exception is only printed. The model then has no hint and no
            // value, and still gets its read-only flag below.
            Date date = inputFormat.parse(field.getDefaultValue());
            String medium = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale()).format(date);
            model.setButtonHint(medium);
            model.setValueData(field.getDefaultValue());
         } else {
            //Set placeholder text, if not readOnly
            if (!readOnly) {
               //Configure placeholder on the button
               model.setPlaceholderText(context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text));
            }
         }
      } catch (ParseException e) {
         e.printStackTrace();
      }
      model.setReadOnly(readOnly);
      return model;
   }

   /**
    * The avatar URL is built from the field's default value, used as the object id.
    */
   private CustomAvatarModel<GenericFormField> getShowAvatarModel(GenericFormField field) {

      //Generate image url for avatar image
      HashMap<UrlHandler.FormatTypes, String> params = new HashMap<>();
      // A null default value is put into the map as is; the URL formatting decides what that
      // yields.
      params.put(UrlHandler.FormatTypes.ObjectId, field.getDefaultValue());
      String imageUrl = UrlHandler.RequestPath.GET_IMAGE_URL_SIMPLE.getFormattedUrl(params);

      //Localized title
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomAvatarModel<GenericFormField> model = new CustomAvatarModel<>(headerText, imageUrl);
      model.setAssociatedDataModel(field);
      return model;
   }

   /**
    * File fields get a fixed download icon decoded from a raw drawable instead of a remote image.
    */
   private CustomGenericIconValueModel<GenericFormField> getShowFileModel(GenericFormField field) {
      //Use the download icon as the local bitmap of an Icon Value Model
      Resources resources = context.getResources();
      InputStream inputStream = resources.openRawResource(R.drawable.download_file_button);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
      Bitmap iconBitmap = BitmapFactory.decodeStream(bufferedInputStream);

      //Localized title
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<GenericFormField>(headerText);

      model.setBitmap(iconBitmap);
      model.setIsLocal(true);
      // Read-only keeps this model out of postGenericForm, which only uploads icon models that are
      // not read-only.
      model.setReadOnly(true);
      //save current field
      model.setAssociatedDataModel(field);
      return model;
   }

   /**
    * Builds both URLs from one parameter map: the field's default value as object id, the media
    * type set by init, and the small cache size. The plain URL becomes the image URI and the
    * max-resolution URL becomes the thumbnail URI.
    */
   private CustomGenericIconValueModel<GenericFormField> getShowIconValueModel(GenericFormField field) {
      HashMap<UrlHandler.FormatTypes, String> params = new HashMap<>();
      params.put(UrlHandler.FormatTypes.ObjectId, field.getDefaultValue());
      params.put(UrlHandler.FormatTypes.NemBornMediaType, mediaType.name());
      params.put(UrlHandler.FormatTypes.MaxResolution, CacheImageSize.SMALL.name());
      String imageUrl = UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(params);
      String imageUrlMaxRez = UrlHandler.RequestPath.MEDIA_IMAGE_URL_MAX_REZ.getFormattedUrl(params);

      //Localized title
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(field, context);
      CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<GenericFormField>(headerText);
      model.setImageUri(Uri.parse(imageUrl));
      model.setThumbnailUri(Uri.parse(imageUrlMaxRez));

      //save current field
      model.setAssociatedDataModel(field);
      return model;
   }

   /**
    * Always returns a new empty list.
    */
   private List<CustomGenericIconValueModel<GenericFormField>> getShowIconValueModelList(GenericFormField field) {
      List<CustomGenericIconValueModel<GenericFormField>> modelList = new ArrayList<>();
      return modelList;
   }

   /**
    * Fetches with the URL stored by init and returns the repository's LiveData for the caller to
    * observe.
    */
   public LiveData<RequestResponseResource<GenericForm>> getGenericForm() {
      return genericFormRepository.getGenericForm(getUrlLiveData.getValue());
   }

   /**
    * Uses the same URL as getGenericForm, routed to the repository's test error request.
    */
   public LiveData<RequestResponseResource<String>> getTestError() {
      return genericFormRepository.getTestError(getUrlLiveData.getValue());
   }

   /**
    * Must run before fields are mapped or posted. Calling it again replaces the URLs, the media
    * type and the FragmentManager, but keeps an existing selection holder.
    */
   public void init(String testGetUrl, String postUrl, String postUpdateUrl, NemBornMediaType mediaType, FragmentManager fragmentManager) {
      genericFormRepository = GenericFormRepository.getInstance();
      setGetUrlLiveData(testGetUrl);
      setPostUrlLiveData(postUrl);
      setPostUpdateUrlLiveData(postUpdateUrl);
      setMediaType(mediaType);
      this.fragmentManager = fragmentManager;
      if (currentSelectedGenericModel == null) {
         currentSelectedGenericModel = new MutableLiveData<>();
      }
   }

   /**
    * Adds a new image entry for the field of the currently selected button. The selection must be
    * a CustomSimpleTextButtonModel, or the cast fails. The new model takes the button's field, so
    * it shares the multipart key, and its title becomes the current date in medium style. It is
    * appended at the end of the list while the button stays, which lets InputImages fields collect
    * several images.
    */
   public void addPictureModel(Uri imageUri) {
      //Currently selected button model
      CustomSimpleTextButtonModel fakeCurrentModel = (CustomSimpleTextButtonModel) getCurrentContainerModel();
      //Create new title based on timestamp
      Calendar calendar = Calendar.getInstance();
      String timestamp = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);
      CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<GenericFormField>(fakeCurrentModel.getTitle());
      model.setAssociatedDataModel((GenericFormField)fakeCurrentModel.getAssociatedDataModel());
      model.setImageUri(imageUri);
      model.setTitle(timestamp);
      appendGenericModelFiledMap(model);
   }

   /**
    * Reads the whole file into memory at once and queues it under the given key. postGenericForm
    * adds these files after the form data and renames their keys when more than one is queued.
    */
   public void addSignatureFile(String multiPartKey, String path, String mimetype) {
      if (additionalMultipartFiles == null) {
         additionalMultipartFiles = new ArrayList<>();
      }
      byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(new File(path));
      MultiPartFile file = new MultiPartFile(multiPartKey, fileBytes, mimetype);
      additionalMultipartFiles.add(file);
   }

   /**
    * For InputImage and InputSignature, the entry sharing the key is replaced by a fresh button
    * titled with the translated field name, so the user can pick again. Any other type, such as
    * InputImages, has only this image removed, leaving the field's button and its other images in
    * place. The model must be a CustomGenericIconValueModel carrying a GenericFormField.
    */
   public void deletePictureModel(BaseViewContainerModel modelToRemove) {
      CustomGenericIconValueModel fakeCurrentModel = (CustomGenericIconValueModel)modelToRemove;

      //Get/restore a SimpleTextButton instead
      CustomSimpleTextButtonModel customSimpleTextButtonModel = new CustomSimpleTextButtonModel(fakeCurrentModel.getTitle());
      GenericFormField associatedDataModel = (GenericFormField)fakeCurrentModel.getAssociatedDataModel();
      customSimpleTextButtonModel.setAssociatedDataModel(associatedDataModel);
      //Localized title
      String headerText = TranslationManager.Companion.getDisplayNameForFormField(associatedDataModel, context);
      customSimpleTextButtonModel.setTitle(headerText);

      if (associatedDataModel.getFieldType().equals(GenericFormFieldType.InputImage) ) {
         //1. Image, Get/restore a SimpleTextButton instead
         updateGenericModelFieldMap(customSimpleTextButtonModel);
      } else if (associatedDataModel.getFieldType().equals(GenericFormFieldType.InputSignature) ) {
         //2. Signature; get/restore a SimpleTextButton instead
         updateGenericModelFieldMap(customSimpleTextButtonModel);
      } else {
         //3. images
         removeFromGenericModelFieldMap(fakeCurrentModel);
      }
   }

   /**
    * Same steps as addPictureModel, except the new image replaces every entry with the button's
    * multipart key instead of being appended, so the picture takes the button's place.
    */
   public void switchPictureModel(Uri newImageUrl) {
      //Currently selected button model
      CustomSimpleTextButtonModel fakeCurrentModel = (CustomSimpleTextButtonModel) getCurrentContainerModel();
      //Create new title based on timestamp
      Calendar calendar = Calendar.getInstance();
      String timestamp = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);
      CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<GenericFormField>(fakeCurrentModel.getTitle());
      model.setAssociatedDataModel((GenericFormField)fakeCurrentModel.getAssociatedDataModel());
      model.setImageUri(newImageUrl);
      model.setTitle(timestamp);
      updateGenericModelFieldMap(model);
   }

   /**
    * Identical steps to switchPictureModel, used for signature fields.
    */
   public void switchSignatureModel(Uri newImageUrl) {
      //Currently selected button model
      CustomSimpleTextButtonModel fakeCurrentModel = (CustomSimpleTextButtonModel) getCurrentContainerModel();
      //Create new title based on timestamp
      Calendar calendar = Calendar.getInstance();
      String timestamp = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), calendar);
      CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<GenericFormField>(fakeCurrentModel.getTitle());
      model.setAssociatedDataModel((GenericFormField)fakeCurrentModel.getAssociatedDataModel());
      model.setImageUri(newImageUrl);
      model.setTitle(timestamp);
      updateGenericModelFieldMap(model);
   }

   /**
    * Collects text, spinner, picker and editable date values into sections and posts them to the
    * update URL. Unlike postGenericForm, it sends no image or file parts.
    * setAdditionalMultipartSections must have been called first, because the getter reads its
    * LiveData without a null check.
    */
   public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate() {
      ArrayList<MultipartSection> formData = new ArrayList<>();

      //Add additional data or files from consumer, before adding data from GUI
      if (getAdditionalMultipartSections() != null) {
         formData.addAll(getAdditionalMultipartSections());
      }

      for (BaseViewContainerModel model : genericModelFieldListLiveData.getValue()) {
         if (model.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField currentNemBornFormField = (GenericFormField)model.getAssociatedDataModel();

            if (model instanceof CustomGenericTextInputModel) {
               CustomGenericTextInputModel inputModel = (CustomGenericTextInputModel) model;
               String inputData = inputModel.getInputText() == null ? "" : inputModel.getInputText();
               MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), inputData, currentNemBornFormField.getMimeType());
               formData.add(section);
            }
            if (model instanceof CustomGenericFormSpinnerModel) {
               CustomGenericFormSpinnerModel inputModel = (CustomGenericFormSpinnerModel) model;
               // A spinner with no selected entry is skipped here, while postGenericForm reads the
               // entry without this check.
               if (inputModel.getSelectedEntry() != null) {
                  String dropDownKey = TextUtils.isEmpty((String) inputModel.getSelectedEntry().first) ? "" : (String) inputModel.getSelectedEntry().first;
                  MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), dropDownKey, currentNemBornFormField.getMimeType());
                  formData.add(section);
               }
            }
            if (model instanceof FormViewMultiplePickerModel) {
               FormViewMultiplePickerModel pickerModel = (FormViewMultiplePickerModel) model;
               // Selected keys are joined with commas in selection order; for example, keys a and
               // c give "a,c". Choices that do not carry a GenericFormPickerValue are ignored, and
               // if none remain, nothing is sent for this field.
               List<FormPickerStringDialog.Choice> choices = pickerModel.getSelectedChoices();
               if (choices != null && choices.size() > 0) {
                  String dropDownKey = "";
                  for (FormPickerStringDialog.Choice choice: choices) {
                     if (choice.getAdditionalObject() instanceof GenericFormPickerValue) {
                        GenericFormPickerValue value = (GenericFormPickerValue) choice.getAdditionalObject();
                        if (dropDownKey.length() > 0) {
                           dropDownKey = CommonHelpers.startBuilderWithTwoStrings(dropDownKey, ",").append(value.getKey()).toString();
                        } else {
                           dropDownKey = value.getKey();
                        }
                     }
                  }
                  if (dropDownKey.length() > 0) {
                     MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), dropDownKey, currentNemBornFormField.getMimeType());
                     formData.add(section);
                  }
               }
            }
            // Read-only dates, including every ShowDate field, are not sent.
            if (model instanceof CustomFormSelectableTextHintModel && !model.isReadOnly()) {
               CustomFormSelectableTextHintModel inputModel = (CustomFormSelectableTextHintModel) model;
               String inputData = inputModel.getValueData() != null ? inputModel.getValueData() : "";
               MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), inputData, currentNemBornFormField.getMimeType());
               formData.add(section);
            }

         }
      }
      // Returns the repository's LiveData; the request goes to the update URL set by init.
      return genericFormRepository.postGenericFormUpdate(postUpdateUrlLiveData.getValue(), formData);
   }

   /**
    * Builds the full submission: consumer sections first, then one part per editable model in list
    * order, then the queued extra files, and posts them to the post URL. The raw list mixes
    * MultipartSection and MultiPartFile objects. Image parts are read from each URI's path, so
    * those URIs must point at local files.
    */
   public LiveData<RequestResponseResource<String>> postGenericForm() {
      ArrayList files = new ArrayList<>();
      int imageCount = 0;

      //Add additional data or files from consumer, before adding data from GUI
      if (getAdditionalMultipartSections() != null) {
         files.addAll(getAdditionalMultipartSections());
      }

      for (BaseViewContainerModel model : genericModelFieldListLiveData.getValue()) {
         if (model.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField currentNemBornFormField = (GenericFormField)model.getAssociatedDataModel();
            if (model instanceof CustomGenericTextInputModel) {
               CustomGenericTextInputModel inputModel = (CustomGenericTextInputModel) model;
               String inputData = inputModel.getInputText() == null ? "" : inputModel.getInputText();
               MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), inputData, currentNemBornFormField.getMimeType());
               files.add(section);
            }
            if (model instanceof CustomGenericFormSpinnerModel) {
               CustomGenericFormSpinnerModel inputModel = (CustomGenericFormSpinnerModel) model;
               // There is no null check on the selected entry, so every spinner needs a selection
               // before posting.
               String dropDownKey = TextUtils.isEmpty((String) inputModel.getSelectedEntry().first) ? "" : (String) inputModel.getSelectedEntry().first;
               MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), dropDownKey, currentNemBornFormField.getMimeType());
               files.add(section);
            }
            if (model instanceof FormViewMultiplePickerModel) {
               FormViewMultiplePickerModel pickerModel = (FormViewMultiplePickerModel) model;
               List<FormPickerStringDialog.Choice> choices = pickerModel.getSelectedChoices();
               if (choices != null && choices.size() > 0) {
                  String dropDownKey = "";
                  for (FormPickerStringDialog.Choice choice: choices) {
                     if (choice.getAdditionalObject() instanceof GenericFormPickerValue) {
                        GenericFormPickerValue value = (GenericFormPickerValue) choice.getAdditionalObject();
                        if (dropDownKey.length() > 0) {
                           dropDownKey = CommonHelpers.startBuilderWithTwoStrings(dropDownKey, ",").append(value.getKey()).toString();
                        } else {
                           dropDownKey = value.getKey();
                        }
                     }
                  }
                  if (dropDownKey.length() > 0) {
                     MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), dropDownKey, currentNemBornFormField.getMimeType());
                     files.add(section);
                  }
               }
            }
            if (model instanceof CustomFormSelectableTextHintModel && !model.isReadOnly()) {
               CustomFormSelectableTextHintModel inputModel = (CustomFormSelectableTextHintModel) model;
               String inputData = inputModel.getValueData() != null ? inputModel.getValueData() : "";
               MultipartSection section = new MultipartSection(currentNemBornFormField.getMultiPartKey(), inputData, currentNemBornFormField.getMimeType());
               files.add(section);
            }
            // Read-only icon models, such as file fields, are skipped. Others are uploaded from
            // the local path of their image URI.
            if (model instanceof CustomGenericIconValueModel && !model.isReadOnly()) {
               CustomGenericIconValueModel inputModel = (CustomGenericIconValueModel) model;
               String multiPartKey = currentNemBornFormField.getMultiPartKey();
               // imageCount is shared across all InputImages fields. With two such fields holding
               // two images each, the indexes run from 0 to 3 rather than restarting for each
               // field.
               if (((GenericFormField) inputModel.getAssociatedDataModel()).getFieldType().equals(GenericFormFieldType.InputImages)) {
                  //Add index to image multipartkeys
                  multiPartKey = CommonHelpers.concatStringInt(multiPartKey, imageCount);
                  imageCount++;
               }
               byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(new File(inputModel.getImageUri().getPath()));
               MultiPartFile file = new MultiPartFile(multiPartKey, fileBytes, currentNemBornFormField.getMimeType());
               files.add(file);
            }
            // Each grouped model numbers its files from 0, so key "doc" gives "doc0" and "doc1";
            // the counter restarts for the next group model.
            if (model instanceof CustomMultipleIconValueModel) {
               CustomMultipleIconValueModel multipleIconValueModel = (CustomMultipleIconValueModel) model;
               int subIndex = 0;
               for (Object subModel : multipleIconValueModel.getIconValueModels()) {
                  CustomGenericIconValueModel subIconModel = (CustomGenericIconValueModel) subModel;
                  byte[] fileBytes = GeneralUtils.ConvertFileToByteArray(new File(subIconModel.getImageUri().getPath()));
                  MultiPartFile file = new MultiPartFile(currentNemBornFormField.getMultiPartKey() + subIndex, fileBytes, currentNemBornFormField.getMimeType());
                  files.add(file);
                  subIndex++;
               }

            }
         }
      }
      // A single queued file keeps its key. Two or more files each get their position appended, so
      // two files under "sig" become "sig0" and "sig1".
      if (additionalMultipartFiles != null && additionalMultipartFiles.size() > 0) {
         int index = 0;
         if (additionalMultipartFiles.size() == 1) {
            //Use key as is, do not concatenate and index
            files.add(additionalMultipartFiles.get(0));
         } else {
            //Concatenate the key and index
            for (MultiPartFile multiPartFile: additionalMultipartFiles) {
               // New part objects carry the indexed key and the queued ones stay unchanged, so
               // posting twice produces the same keys.
               MultiPartFile newFile = new MultiPartFile(multiPartFile.getKey() + index, multiPartFile.getFileData(), multiPartFile.getMimeType());
               files.add(newFile);
               index++;
            }
         }
      }
      return genericFormRepository.postGenericForm(postUrlLiveData.getValue(), files);
   }

   /**
    * Created lazily; its value is only read through getValue in this class.
    */
   private void setGetUrlLiveData(String url) {
      if (getUrlLiveData == null) {
         getUrlLiveData = new SingleLiveEvent<>();
      }
      getUrlLiveData.setValue(url);
   }
   private void setPostUrlLiveData(String url) {
      if (postUrlLiveData == null) {
         postUrlLiveData = new MutableLiveData<>();
      }
      postUrlLiveData.setValue(url);
   }

    /**
     * Created lazily and overwritten on each init call.
     */
    private void setPostUpdateUrlLiveData(String url) {
    if (postUpdateUrlLiveData == null) {
    postUpdateUrlLiveData = new SingleLiveEvent<>();
    }
    postUpdateUrlLiveData.setValue(url);
    }

   private void setMediaType(NemBornMediaType mediaType) {
      this.mediaType = mediaType;
   }

   /**
    * Creates the holder on demand, so a selection can be set even before init.
    */
   public void setCurrentContainerModel(BaseViewContainerModel model) {
      if (currentSelectedGenericModel == null) {
         currentSelectedGenericModel = new MutableLiveData<>();
      }
      currentSelectedGenericModel.setValue(model);
   }

   /**
    * Assumes init or setCurrentContainerModel has already created the holder.
    */
   public BaseViewContainerModel getCurrentContainerModel() {
      return currentSelectedGenericModel.getValue();
   }

   /**
    * Returns an empty list before the form has been built, so callers can loop without a null
    * check.
    */
   public List<BaseViewContainerModel> getForms() {
      if (genericModelFieldListLiveData == null) {
         return new ArrayList<>();
      } else {
         return genericModelFieldListLiveData.getValue();
      }
   }

   /**
    * A null key matches nothing, and entries without a GenericFormField are skipped. The result
    * keeps the order of the form list.
    */
   public List<BaseViewContainerModel> getModels(String multiPartKey) {
      List<BaseViewContainerModel> models = getForms();
      ArrayList<BaseViewContainerModel> modelsWithKey = new ArrayList<>();
      for (BaseViewContainerModel model: models) {
         if (model.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField field = (GenericFormField)model.getAssociatedDataModel();
            if (field.getMultiPartKey() != null && field.getMultiPartKey().equals(multiPartKey) && multiPartKey != null) {
               modelsWithKey.add(model);
            }
         }
      }
      return modelsWithKey;
   }


   /**
    * Replaces the consumer sections; both post methods need this to have been called first.
    */
   public void setAdditionalMultipartSections(List<MultipartSection> sections) {
      if (additionalMultipartSectionLiveData == null) {
         additionalMultipartSectionLiveData = new MutableLiveData<>();
      }
      additionalMultipartSectionLiveData.setValue(sections);
   }

   /**
    * Reads without creating the holder, so it throws if setAdditionalMultipartSections has not
    * run.
    */
   public List<MultipartSection> getAdditionalMultipartSections() {
      return additionalMultipartSectionLiveData.getValue();
   }

   /**
    * Checks every model against its field's required flag, without stopping early; a null flag
    * counts as not required. Image, images and contract fields count as done when any icon model
    * with the same key exists, and a required one with a null key passes. Other types defer to the
    * model's own isRequiredfulfilled. Every entry must carry a GenericFormField, since the cast is
    * unconditional.
    */
   public Boolean isAllRequiredFieldsCompleted() {
      Boolean isValid = true;
      for (BaseViewContainerModel model : getForms()) {
         GenericFormField field = (GenericFormField)model.getAssociatedDataModel();
         if (Boolean.TRUE.equals(field.isRequired())) {
            //Check for set icon models
            if (field.getFieldType() == GenericFormFieldType.InputImages
                || field.getFieldType() == GenericFormFieldType.InputImage
                || field.getFieldType() == GenericFormFieldType.InputContract) {
               //True if this multipart key has at least one model with an image set
               if (field.getMultiPartKey() != null) {
                  if (!doesMultipartKeyHasImage(field.getMultiPartKey())) {
                     isValid = false;
                  }
               }
            } else {
               //All non-image fields check for their completion standard
               if (!model.isRequiredfulfilled()) {
                  isValid = false;
               }
            }
         }
      }
      return isValid;
   }

   /**Check if multipart key has an image set*/
   private boolean doesMultipartKeyHasImage(String multiPartKey) {
      Boolean hasImage = false;
      for (BaseViewContainerModel model: getForms()) {
         GenericFormField field = (GenericFormField)model.getAssociatedDataModel();
         if (model instanceof CustomGenericIconValueModel) {
            if (multiPartKey.equals(field.getMultiPartKey())) {
               hasImage = true;
               break;
            }
         }
      }
      return hasImage;
   }
}
