/*
 * Holds one accident claim in memory as a singleton and carries it between editing code, local
 * storage and the upload queue. Callers fill it through addProfile, addVehicle,
 * addIncidentDetails, addInvolvedParty and addWitness, while public temp fields act as edit
 * buffers that are copied in from and back to the saved values. buildJSON turns the state into
 * either a storage form with full paths and separate fields, which parseClaimDTO reads back, or an
 * upload form with bare file names. The storage form is kept as a draft or queued claim in
 * Globals.store, or as a row through ClaimDTO. A second singleton, the uploading instance, is
 * rebuilt from the queued claim and tracks the files still to send, the upload state and the last
 * failed file, writing each change to preferences so a restart resumes from it.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.ApplicationCAA;
import a.renvazo.bcaa.R;
import a.renvazo.data.ClaimDTO;

import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimTools {
  /**
   * The shared claim being entered or viewed; getInstance creates it lazily and both
   * getNewInstance overloads replace it outright, dropping whatever the previous object held.
   */
  private static ClaimTools   instance;
  /**
   * Separate claim rebuilt from the queued "uploadingClaim" preference, held apart from instance;
   * uploadingClaimCompleted sets it back to null.
   */
  private static ClaimTools   uploadingInstance;
  private String              claimID               = "";
  private String              claimNum              = "";
  /**
   * Default status of a claim built in memory; loadClaim, loadUploadingClaim, saveSubmittedClaim
   * and uploadingClaimCompleted overwrite it.
   */
  private String              claimStatus           = "Capturing Data";
  // Profile Info
  private String              memberNum             = "";
  private String              policyNum             = "";
  private String              firstName             = "";
  private String              lastName              = "";
  private String              contactNum            = "";
  private String              contactExt            = "";
  private String              email                 = "";

  private String              vehicleYear           = "";
  private String              vehicleMake           = "";
  private String              vehicleModel          = "";
  private String              vehicleColor          = "";

  private boolean             vehicleSavedSelected  = false;
  private boolean             vehicleScanned        = false;
  private boolean             vehicleEnterManually  = false;

  // Location
  private String              streetAddress         = "";
  private String              city                  = "";
  private String              province              = "";
  // Incident Details
  private String              incidentType          = "";
  private String              incidentDetails       = "";
  private String              date                  = "";
  private String              time                  = "";
  /**
   * These date and time parts are written only in the storage form, buildJSON(false), and read
   * back by parseClaimDTO, so they survive drafts and stored rows but are never part of the upload
   * form.
   */
  public String               day                   = "";
  public String               month                 = "";
  public String               year                  = "";

  public String               hour                  = "";
  public String               minute                = "";
  /**
   * parseClaimDTO sets this to true together with incidentSaved once the location section is read.
   */
  public boolean              locationSaved         = false;
  /**
   * Edit buffer for the incident fields: loadIncidentDetails copies the saved values in, and the
   * edited values come back as arguments to addIncidentDetails.
   */
  public String               tempIncidentType      = "";
  public String               tempIncidentDetails   = "";
  public String               tempDate              = "";
  public String               tempTime              = "";

  public String               tempStreetAddress     = "";
  public String               tempCity              = "";
  public String               tempProvince          = "";
  /**
   * Saved media paths; they are reassigned only in saveTemp, which copies the temp lists, and are
   * appended to directly by parseClaimDTO.
   */
  private ArrayList<String>   accidentPhoto         = new ArrayList<String>();
  private ArrayList<String>   accidentAudio         = new ArrayList<String>();
  private ArrayList<String>   accidentVideo         = new ArrayList<String>();
  /**
   * Working copies of the media lists; being separate ArrayList objects, additions here leave the
   * saved lists untouched until saveTemp runs.
   */
  public ArrayList<String>    tempAccidentPhoto     = new ArrayList<String>();

  public ArrayList<String>    tempAccidentAudio     = new ArrayList<String>();
  public ArrayList<String>    tempAccidentVideo     = new ArrayList<String>();
  public ArrayList<String>    tempAttachedAccidentPhoto = new ArrayList<String>();
  public ArrayList<String>    tempAttachedAccidentAudio = new ArrayList<String>();
  public ArrayList<String>    tempAttachedAccidentVideo = new ArrayList<String>();

  /**
   * Number of involved parties; the party lists below are parallel, index i in every list
   * belonging to party i, and addInvolvedParty keeps all thirteen lists and this count in step.
   */
  public int                  partyCount            = 0;
  /**
   * Starts at 1 for the claimant's own vehicle and rises by one for each party whose four vehicle
   * fields are all non-empty; it is sent as NumberOfVehicleInvolved.
   */
  public int                  vehicleCount          = 1;
  public ArrayList<String>    partyContactNum       = new ArrayList<String>();
  public ArrayList<String>    partyLastName         = new ArrayList<String>();
  public ArrayList<String>    partyFirstName        = new ArrayList<String>();
  public ArrayList<String>    partyLicense          = new ArrayList<String>();
  public ArrayList<String>    partyLicenseImage     = new ArrayList<String>();
  public ArrayList<String>    partyAddress          = new ArrayList<String>();
  public ArrayList<String>    partyInsuranceComp    = new ArrayList<String>();
  public ArrayList<String>    partyInsurancePolicyNum = new ArrayList<String>();
  public ArrayList<String>    partyInsurancePolicyNumImage = new ArrayList<String>();
  public ArrayList<String>    partyVehicleYear      = new ArrayList<String>();
  public ArrayList<String>    partyVehicleMake      = new ArrayList<String>();
  public ArrayList<String>    partyVehicleModel     = new ArrayList<String>();
  public ArrayList<String>    partyVehicleColor     = new ArrayList<String>();

  /**
   * Edit buffer for one party; tempPosition -1 marks a new party, otherwise it is the index being
   * edited, as set by the two resetSavedPartyInfo overloads.
   */
  public int                  tempPosition          = -1;
  public String               tempContactNumber     = "";
  public String               tempLastName          = "";
  public String               tempFirstName         = "";
  public String               tempLicense           = "";
  public String               tempLicenseImage      = "";
  public String               tempAddress           = "";
  public String               tempInsuranceComp     = "";
  public String               tempInsurancePolicyNum = "";
  public String               tempInsurancePolicyImage = "";
  public boolean              tempManually          = false;
  public String               tempVehicleYear       = "";
  public String               tempVehicleMake       = "";
  public String               tempVehicleModel      = "";
  public String               tempVehicleColor      = "";

  public Uri                  fileUri               = null;
  public boolean              isLicense             = true;

  /**
   * Witness count plus three parallel lists, kept in step by addWitness.
   */
  public int                  witnessCount          = 0;
  public ArrayList<String>    witnessLastName       = new ArrayList<String>();
  public ArrayList<String>    witnessFirstName      = new ArrayList<String>();
  public ArrayList<String>    witnessContactNum     = new ArrayList<String>();
  /**
   * Upload step, mirrored under the "uploadingClaim_state" preference; 0 is what submitClaim
   * stores and also the default when nothing is stored.
   */
  public int                  actionState           = 0;
  /**
   * Map from file path to "image", "audio" or "video"; null until createFile fills it, then shrunk
   * by removeFile, so its size is the number of files still pending.
   */
  public Hashtable<String, String> allUploadFile;
  public boolean              isNewUpload           = false;
  public int                  progress              = 0;
  public int                  currentFileBytes      = 0;
  /**
   * Byte total summed by createFile with one percent added on top.
   */
  public int                  totalBytes            = 0;
  /**
   * Path of the file whose upload last failed, mirrored in preferences by
   * setUploadingLastFailureFile.
   */
  public String               lastFailureFile       = "";
  /**
   * Number of distinct paths createFile queued; removeFile does not change it, so the total and
   * the remaining count can both be read.
   */
  public int                  totalUploadFiles;

  /**
   * Defaults to "addClaim"; setMode ignores null, so this never becomes null.
   */
  private String              mode                  = "addClaim";
  /**
   * Each flag turns true when its add method runs, and parseClaimDTO sets each one once its
   * section has been read.
   */
  private boolean             profileSaved          = false;
  private boolean             vehicleSaved          = false;
  private boolean             incidentSaved         = false;

  // Singleton
  private ClaimTools(){

  }

  /**
   * Returns the shared claim, creating an empty one only when none exists yet.
   */
  public static ClaimTools getInstance() {
    if (instance == null) {
      instance = new ClaimTools();
    }
    return instance;
  }

  /**
   * Replaces the shared claim with an empty one, so later getInstance calls return the new object.
   */
  public static ClaimTools getNewInstance() {
    instance = new ClaimTools();
    return instance;
  }

  /**
   * The id is set before loadClaim because loadClaim finds the stored row by claimID; with no
   * matching row the claim stays empty apart from the id.
   */
  public static ClaimTools getNewInstance(String claimId) {
    instance = new ClaimTools();
    instance.setClaimId(claimId);
    instance.loadClaim();
    return instance;
  }

  /**
   * Built once from the "uploadingClaim" preference and then reused until uploadingClaimCompleted
   * clears it; with nothing queued, parseClaimDTO gets an empty string and the object keeps its
   * defaults apart from the fields loadUploadingClaim sets first.
   */
  public static ClaimTools getUploadingInstance() {
    if (uploadingInstance == null) {
      uploadingInstance = new ClaimTools();
      uploadingInstance.loadUploadingClaim();

    }
    return uploadingInstance;
  }

  /**
   * A null value is ignored and the previous mode kept.
   */
  public void setMode(String value) {
    if (value != null) {
      mode = value;
    }
  }

  public String getMode() {
    return mode;
  }

  public boolean isProfileSaved() {
    return profileSaved;
  }

  public boolean isVehicleSaved() {
    return vehicleSaved;
  }

  public boolean isIncidentSaved() {
    return incidentSaved;
  }

  /**
   * Stores the profile exactly as given, with no trimming or checks, and marks it saved.
   */
  public void addProfile(String memNum, String polNum, String first, String last, String contactNo, String contactNoExt, String emailAddr) {
    memberNum = memNum;
    policyNum = polNum;
    firstName = first;
    lastName = last;
    contactNum = contactNo;
    contactExt = contactNoExt;
    email = emailAddr;
    profileSaved = true;
  }

  public void addVehicle(String year, String make, String model, String color) {
    vehicleYear = year;
    vehicleMake = make;
    vehicleModel = model;
    vehicleColor = color;
    vehicleSaved = true;
  }

  /**
   * Commits the edited incident fields and, through saveTemp, the temp media lists, so the temp
   * lists must already hold the wanted media when this runs.
   */
  public void addIncidentDetails(String type, String d, String t, String details, String streetAdr, String cityLoc, String pro) {
    incidentType = type;
    date = d;
    time = t;
    incidentDetails = details;
    streetAddress = streetAdr;
    city = cityLoc;
    province = pro;
    incidentSaved = true;
    saveTemp();
  }
  /**
   * Copies the saved incident values into the temp buffer; the lists are cloned, so edits to the
   * temp lists leave the saved ones unchanged and an abandoned edit simply leaves saved state as
   * it was.
   */
  public void loadIncidentDetails() {
    tempIncidentType = incidentType;
    tempDate = date;
    tempTime = time;
    tempIncidentDetails = incidentDetails;
    tempStreetAddress = streetAddress;
    tempCity = city;
    tempProvince = province;
    tempAccidentAudio = (ArrayList<String>)accidentAudio.clone();
    tempAccidentPhoto = (ArrayList<String>)accidentPhoto.clone();
    tempAccidentVideo = (ArrayList<String>)accidentVideo.clone();
  }

  /**
   * Gives the saved media lists their own copies of the temp lists, so a later change to a temp
   * list does not reach what buildJSON or createFile read.
   */
  public void saveTemp() {
    accidentAudio = (ArrayList<String>)tempAccidentAudio.clone();
    accidentPhoto = (ArrayList<String>)tempAccidentPhoto.clone();
    accidentVideo = (ArrayList<String>)tempAccidentVideo.clone();
  }
  
  /**
   * Appends one party to every parallel list and raises partyCount. vehicleCount rises only when
   * all four vehicle fields are non-empty, e.g. year "2010", make "X", model "Y" with color ""
   * leaves it unchanged. The vehicle arguments must not be null, since equalsIgnoreCase is called
   * on them.
   */
  public void addInvolvedParty(String contactNum, String lastName, String firstName, String license, String licenseImage, String address, String insuranceComp, String insurancePolicyNum, String insurancePolicyImage, String vehicleYear, String vehicleMake, String vehicleModel, String vehicleColor) {
    partyCount++;
    partyContactNum.add(contactNum);
    partyLastName.add(lastName);
    partyFirstName.add(firstName);
    partyLicense.add(license);
    partyLicenseImage.add(licenseImage);
    partyAddress.add(address);
    partyInsuranceComp.add(insuranceComp);
    partyInsurancePolicyNum.add(insurancePolicyNum);
    partyInsurancePolicyNumImage.add(insurancePolicyImage);
    partyVehicleYear.add(vehicleYear);
    partyVehicleMake.add(vehicleMake);
    partyVehicleModel.add(vehicleModel);
    partyVehicleColor.add(vehicleColor);
    if (!(vehicleYear.equalsIgnoreCase("") || vehicleMake.equalsIgnoreCase("") || vehicleModel.equalsIgnoreCase("") || vehicleColor.equalsIgnoreCase(""))) {
      vehicleCount++;
    }
  }
  
  /**
   * Position must be an existing index. The count check compares old and new vehicle fields before
   * they are overwritten: all four old empty and all four new filled adds one, all four old filled
   * and all four new empty removes one, and any partial mix leaves the count alone. E.g. an
   * all-empty vehicle changed to "2012", "A", "B", "red" takes vehicleCount from 1 to 2.
   */
  public void modifyInvolvedParty(int position, String contactNum, String lastName, String firstName, String license, String licenseImage, String address, String insuranceComp, String insurancePolicyNum, String insurancePolicyImage, String vehicleYear, String vehicleMake, String vehicleModel, String vehicleColor) {
    partyContactNum.set(position, contactNum);
    partyLastName.set(position, lastName);
    partyFirstName.set(position, firstName);
    partyLicense.set(position, license);
    partyLicenseImage.set(position, licenseImage);
    partyAddress.set(position, address);
    partyInsuranceComp.set(position, insuranceComp);
    partyInsurancePolicyNum.set(position, insurancePolicyNum);
    partyInsurancePolicyNumImage.set(position, insurancePolicyImage);
    if (partyVehicleYear.get(position).equalsIgnoreCase("") && partyVehicleMake.get(position).equalsIgnoreCase("") && partyVehicleModel.get(position).equalsIgnoreCase("") && partyVehicleColor.get(position).equalsIgnoreCase("") && !(vehicleYear.equalsIgnoreCase("") || vehicleMake.equalsIgnoreCase("") || vehicleModel.equalsIgnoreCase("") || vehicleColor.equalsIgnoreCase(""))) {
      vehicleCount++;
    } else if (!(partyVehicleYear.get(position).equalsIgnoreCase("") || partyVehicleMake.get(position).equalsIgnoreCase("") || partyVehicleModel.get(position).equalsIgnoreCase("") || partyVehicleColor.get(position).equalsIgnoreCase("")) && (vehicleYear.equalsIgnoreCase("") && vehicleMake.equalsIgnoreCase("") && vehicleModel.equalsIgnoreCase("") && vehicleColor.equalsIgnoreCase(""))) {
      vehicleCount--;
    }
    // These sets must come after the count check above, which reads the old values at position.
    partyVehicleYear.set(position, vehicleYear);
    partyVehicleMake.set(position, vehicleMake);
    partyVehicleModel.set(position, vehicleModel);
    partyVehicleColor.set(position, vehicleColor);
  }
  /**
   * Clears the party buffer for entering a new party, marking it new with tempPosition -1.
   */
  public void resetSavedPartyInfo() {
    tempPosition = -1;
    tempContactNumber = "";
    tempLastName = "";
    tempFirstName = "";
    tempLicense = "";
    tempLicenseImage = "";
    tempAddress = "";
    tempInsuranceComp = "";
    tempInsurancePolicyNum = "";
    tempInsurancePolicyImage = "";
    tempManually = false;
    tempVehicleYear = "";
    tempVehicleMake = "";
    tempVehicleModel = "";
    tempVehicleColor = "";
  }

  /**
   * Loads the party at position into the buffer for editing; a position outside the lists throws
   * IndexOutOfBoundsException. tempManually is reset to false here as well.
   */
  public void resetSavedPartyInfo(int position) {
    tempPosition = position;
    tempContactNumber = partyContactNum.get(position);
    tempLastName = partyLastName.get(position);
    tempFirstName = partyFirstName.get(position);
    tempLicense = partyLicense.get(position);
    tempLicenseImage = partyLicenseImage.get(position);
    tempAddress = partyAddress.get(position);
    tempInsuranceComp = partyInsuranceComp.get(position);
    tempInsurancePolicyNum = partyInsurancePolicyNum.get(position);
    tempInsurancePolicyImage = partyInsurancePolicyNumImage.get(position);
    tempManually = false;
    tempVehicleYear = partyVehicleYear.get(position);
    tempVehicleMake = partyVehicleMake.get(position);
    tempVehicleModel = partyVehicleModel.get(position);
    tempVehicleColor = partyVehicleColor.get(position);

  }

  /**
   * Appends a witness to the three parallel lists and raises witnessCount.
   */
  public void addWitness(String lastName, String firstName, String contactNum) {
    witnessCount++;
    witnessLastName.add(lastName);
    witnessFirstName.add(firstName);
    witnessContactNum.add(contactNum);
  }
  
  /**
   * Overwrites a witness in place; witnessCount is unchanged and position must be an existing
   * index.
   */
  public void modifyWitness(int position, String lastName, String firstName, String contactNum) {
    witnessLastName.set(position, lastName);
    witnessFirstName.set(position, firstName);
    witnessContactNum.set(position, contactNum);
  }

//  Accident Details JSON String To/From Claim Object
  public JSONObject buildJSON(boolean toUpload) {
    // With toUpload false the result is the storage form read back by parseClaimDTO: full file
    // paths, separate contact and extension, separate witness names, and the date and time parts.
    // With toUpload true it is the upload form: file names only, contact without dashes and with
    // the extension appended, one combined witness name, and party license and policy images added
    // to the image list. Any exception prints its stack trace and the method returns null.
    try {
      JSONObject accidentReportJSON = new JSONObject();
      accidentReportJSON.put("InsuredPolicy", policyNum);
      accidentReportJSON.put("lossType", incidentType);
      accidentReportJSON.put("CauseOfLoss", "");
      accidentReportJSON.put("IncidentDate", date);
      accidentReportJSON.put("IncidentTime", time);
      accidentReportJSON.put("IncidentDescription", incidentDetails);
      accidentReportJSON.put("NumberOfVehicleInvolved", "" + vehicleCount);

      // Child objects are attached before they are filled; the parent holds the same object, so
      // later puts still appear in the output.
      JSONObject personalInfoJSON = new JSONObject();
      accidentReportJSON.put("personal_info", personalInfoJSON);

        personalInfoJSON.put("last_name", lastName);
        personalInfoJSON.put("first_name", firstName);
        personalInfoJSON.put("membership_number", memberNum);
        if (toUpload) {
          // Example: contactNum "555-123-4567" with extension "12" becomes "5551234567-12"; with a
          // blank extension it is just "5551234567".
          if (contactExt.trim().equalsIgnoreCase("")) {
            personalInfoJSON.put("contact", contactNum.replace("-", ""));
          } else {
            personalInfoJSON.put("contact", contactNum.replace("-", "") + "-" + contactExt);
          }
        } else {
          personalInfoJSON.put("contact", contactNum);
          personalInfoJSON.put("contact_ext", contactExt); 
        }
        personalInfoJSON.put("email", email);

      JSONObject locationJSON = new JSONObject();
      accidentReportJSON.put("location", locationJSON);

        locationJSON.put("address", streetAddress);
        locationJSON.put("city", city);
        locationJSON.put("state", province);

      JSONObject myVehicleJSON = new JSONObject();
      accidentReportJSON.put("my_vehicle_info", myVehicleJSON);
      myVehicleJSON.put("year", vehicleYear);
      myVehicleJSON.put("make", vehicleMake);
      myVehicleJSON.put("model", vehicleModel);
      myVehicleJSON.put("color", vehicleColor);

      JSONArray otherPartyJSONArray = new JSONArray();
      // The other_party key is left out when there are no parties rather than sent as an empty
      // array; parseClaimDTO treats a missing array as no parties.
      if(partyCount != 0) {
        accidentReportJSON.put("other_party", otherPartyJSONArray);
      }
      // The loop runs to partyCount, so every party list must hold at least that many entries.
      for (int i = 0; i < partyCount; ++i) {
        JSONObject otherPartyJSON = new JSONObject();
        JSONObject partyInfoJSON = new JSONObject();
        otherPartyJSON.put("party_info", partyInfoJSON);
        otherPartyJSONArray.put(otherPartyJSON);
          partyInfoJSON.put("last_name", partyLastName.get(i));
          partyInfoJSON.put("first_name", partyFirstName.get(i));
          partyInfoJSON.put("license_number", partyLicense.get(i));
          if (toUpload) {
            // File.getName keeps only the last path segment, e.g. "/a/b/lic.jpg" gives "lic.jpg".
            partyInfoJSON.put("license_image", new File(partyLicenseImage.get(i)).getName());
          } else {
            partyInfoJSON.put("license_image", partyLicenseImage.get(i));
          }
          partyInfoJSON.put("address", partyAddress.get(i));
          partyInfoJSON.put("insurance_company", partyInsuranceComp.get(i));
          partyInfoJSON.put("insurance_policy", partyInsurancePolicyNum.get(i));
          if (toUpload) {
            partyInfoJSON.put("insurance_policy_image", new File(partyInsurancePolicyNumImage.get(i)).getName());
          } else {
            partyInfoJSON.put("insurance_policy_image", partyInsurancePolicyNumImage.get(i));
          }
          partyInfoJSON.put("party_contact_number", partyContactNum.get(i));
          JSONObject vehicleInfoJSON = new JSONObject();
          partyInfoJSON.put("vehicle_info", vehicleInfoJSON);
            vehicleInfoJSON.put("year", partyVehicleYear.get(i));
            vehicleInfoJSON.put("make", partyVehicleMake.get(i));
            vehicleInfoJSON.put("model", partyVehicleModel.get(i));
            vehicleInfoJSON.put("color", partyVehicleColor.get(i));
      }

      JSONArray witnessesJSONArray = new JSONArray();
      if (witnessCount != 0) {
        accidentReportJSON.put("witness_info", witnessesJSONArray);
      }
      for (int i = 0; i < witnessCount; ++i) {
        JSONObject witnessJSON = new JSONObject();
        witnessesJSONArray.put(witnessJSON);
        if (toUpload) {
          // The upload form joins first and last name with a space; parseClaimDTO reads only
          // last_name and first_name, so this form does not load back.
          witnessJSON.put("name", witnessFirstName.get(i) + " " + witnessLastName.get(i));
        } else {
          witnessJSON.put("last_name", witnessLastName.get(i));
          witnessJSON.put("first_name", witnessFirstName.get(i));
        }
        witnessJSON.put("contact", witnessContactNum.get(i));
      }

      JSONObject accidentDetailsJSON = new JSONObject();
      // accident_details is added when there is any media or any non-empty party image path; in
      // storage form its images array can then be empty, since party images are listed there only
      // for upload.
      if (accidentPhoto.size() != 0 || accidentVideo.size() != 0 || accidentAudio.size() != 0 || this.hasPartyImages()) {
        accidentReportJSON.put("accident_details", accidentDetailsJSON);
      }

      JSONArray imageListJSON = new JSONArray();
      if (accidentPhoto.size() > 0 || this.hasPartyImages()) {
        accidentDetailsJSON.put("images", imageListJSON);
      }
      for (int i = 0; i < accidentPhoto.size(); ++i) { 
        JSONObject imageName = new JSONObject();       
        if (toUpload) {
          imageName.put("image_name", new File(accidentPhoto.get(i)).getName());          
        } else {
          imageName.put("image_name", accidentPhoto.get(i));
        }
        imageListJSON.put(imageName);
      }
      
      
      // Only the upload form repeats party license and policy images in the image list, skipping
      // empty paths, so they are listed with the accident photos.
      if(toUpload) {
        if (partyLicenseImage != null && partyLicenseImage.size() > 0) {
          for (int i = 0; i < partyLicenseImage.size(); ++i) {
            JSONObject imageName = new JSONObject();
            if(!partyLicenseImage.get(i).equalsIgnoreCase("")) {
              imageName.put("image_name", new File(partyLicenseImage.get(i)).getName());
              imageListJSON.put(imageName);
            }
          }
        }
        if (partyInsurancePolicyNumImage != null &&  partyInsurancePolicyNumImage.size() > 0) {
          for (int i = 0; i < partyInsurancePolicyNumImage.size(); ++i) {
            JSONObject imageName = new JSONObject();
            if(!partyInsurancePolicyNumImage.get(i).equalsIgnoreCase("")) {
              imageName.put("image_name", new File(partyInsurancePolicyNumImage.get(i)).getName());
              imageListJSON.put(imageName);
            }
          }
        }
      }
      JSONArray videoListJSON = new JSONArray();
      JSONObject videoName = new JSONObject();
      if (accidentVideo.size() > 0) {
        accidentDetailsJSON.put("videos", videoListJSON);
      }
      for (int i = 0; i < accidentVideo.size(); ++i) { 
        videoName = new JSONObject();
        if (toUpload) {
          videoName.put("video_name", new File(accidentVideo.get(i)).getName());          
        } else {
          videoName.put("video_name", accidentVideo.get(i));
        }
        videoListJSON.put(videoName);
      }

      JSONArray audioListJSON = new JSONArray();
      JSONObject audioName = new JSONObject();
      if (accidentAudio.size() > 0) {
        accidentDetailsJSON.put("audios", audioListJSON);
      }
      for (int i = 0; i < accidentAudio.size(); ++i) { 
        audioName = new JSONObject();
        if (toUpload) {
          audioName.put("audio_name", new File(accidentAudio.get(i)).getName());          
        } else {
          audioName.put("audio_name", accidentAudio.get(i));
        }
        audioListJSON.put(audioName);
      }

      // These date and time parts are part of the storage form only.
      if (!toUpload) {
        accidentReportJSON.put("year", year);
        accidentReportJSON.put("month", month);
        accidentReportJSON.put("day", day);
        accidentReportJSON.put("hour", hour);
        accidentReportJSON.put("minute", minute);
      }
      
      return accidentReportJSON;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * True when any party has a non-empty license or policy image path; empty lists, or lists of
   * empty strings, give false.
   */
  public boolean hasPartyImages() {
    if (partyLicenseImage != null && partyLicenseImage.size() > 0) {
      for (int i = 0; i < partyLicenseImage.size(); ++i) {
          if (!partyLicenseImage.get(i).equalsIgnoreCase("")) {
            return true;
          }
        }
    }
    if (partyInsurancePolicyNumImage!= null &&  partyInsurancePolicyNumImage.size() > 0) {
      for (int i = 0; i < partyInsurancePolicyNumImage.size(); ++i) {
        if (!partyInsurancePolicyNumImage.get(i).equalsIgnoreCase("")) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * True when any of the thirteen fields at position is non-empty; it reads the lists of the
   * shared claim held in instance, and position must be an existing index there.
   */
  public boolean isPartyInfoEntered(int position) {
    if (   !instance.partyContactNum.get(position).equalsIgnoreCase("")
        || !instance.partyLastName.get(position).equalsIgnoreCase("")
        || !instance.partyFirstName.get(position).equalsIgnoreCase("")
        || !instance.partyLicense.get(position).equalsIgnoreCase("")
        || !instance.partyLicenseImage.get(position).equalsIgnoreCase("")
        || !instance.partyAddress.get(position).equalsIgnoreCase("")
        || !instance.partyInsuranceComp.get(position).equalsIgnoreCase("")
        || !instance.partyInsurancePolicyNum.get(position).equalsIgnoreCase("")
        || !instance.partyInsurancePolicyNumImage.get(position).equalsIgnoreCase("")
        || !instance.partyVehicleYear.get(position).equalsIgnoreCase("")
        || !instance.partyVehicleMake.get(position).equalsIgnoreCase("")
        || !instance.partyVehicleModel.get(position).equalsIgnoreCase("")
        || !instance.partyVehicleColor.get(position).equalsIgnoreCase(""))
    {
      return true;
    } else {
      return false;
    }
  }
  
  
  
//  Draft Claim
  public void saveClaimDTO() {
    // Stores the storage-form JSON as the single draft; a later save replaces the earlier one.
    JSONObject json = buildJSON(false);
    Globals.store.edit().putString("draftClaim", json.toString()).commit();;
  }

  /**
   * A draft counts as present when the stored string is non-empty; deleteDraftClaim removes the
   * key.
   */
  public static boolean hasDraftClaim() {
    if (!Globals.store.getString("draftClaim", "").equalsIgnoreCase("")) {
      return true;
    }
    return false;
  }
  
  public void deleteDraftClaim() {
    Globals.store.edit().remove("draftClaim").commit();
  }
  
  /**
   * Parties, witnesses and media are appended to the current lists, so loading into a claim that
   * already holds them adds to them rather than replacing them.
   */
  public void loadDraftClaim() {
    String claimDTOJSON = Globals.store.getString("draftClaim", "");
    parseClaimDTO(claimDTOJSON);
  }

  public void submitClaim() {
    // One editor and one commit write the queued claim, its reset state and failure file, and the
    // removal of the draft together.
    SharedPreferences.Editor editor = Globals.store.edit();
    editor.putString("uploadingClaim", buildJSON(false).toString());
    // State 0 starts the upload from its first step, and loadUploadingClaim then skips reading
    // UploadedClaimID.
    editor.putInt("uploadingClaim_state", 0);
    editor.putString("uploadingClaim_lastFailureFile", "");
    editor.remove("draftClaim");
    editor.commit();
  }

  public static boolean hasUploadingClaim() {
    if (!Globals.store.getString("uploadingClaim", "").equalsIgnoreCase("")) {
      return true;
    }
    return false;
  }
  
  public void loadUploadingClaim() {

    String claimDTOJSON = Globals.store.getString("uploadingClaim", "");
    // The queued claim has no claim number yet, so a placeholder and the waiting label from
    // resources are shown.
    claimNum = "N/A";
    claimStatus = ApplicationCAA.getContext().getString(R.string.TXT_LBL_WAITING_TO_UPLOAD);
    actionState = getUploadingState();
    // Past state 0 the server has given the claim its id, which the file uploads carry.
    if (actionState != 0) {
      // Gives an empty string when no id was stored.
      claimID = Globals.store.getString("UploadedClaimID", "");
    }
    lastFailureFile = getUploadingLastFailureFile();
    parseClaimDTO(claimDTOJSON);
  }
  
  public void loadClaim() {
    // Each row is read as id, number, status and stored JSON at indexes 0 to 3. The loop does not
    // stop at a match, so the last row with the id wins; with none, the empty string makes
    // parseClaimDTO fail quietly and the claim keeps its defaults.
    String[][] allClaims = new ClaimDTO(ApplicationCAA.getContext()).get(); 
    String claimDTOJSON = "";
    for (int i = 0; i < allClaims.length; ++i) {
      if (allClaims[i][0].equalsIgnoreCase(claimID)) {
        claimNum = allClaims[i][1];
        claimStatus = allClaims[i][2];
        claimDTOJSON = allClaims[i][3];
      }
    }
    parseClaimDTO(claimDTOJSON);
  }

  /**
   * Records a new row with placeholder number "N/A", the waiting status and the storage-form JSON;
   * the fifth value is "false" here, while updateClaimInfo writes "true".
   */
  public void saveSubmittedClaim(String claimId) {
    claimID = claimId;
    claimNum = "N/A";
    claimStatus = ApplicationCAA.getContext().getString(R.string.TXT_LBL_WAITING_TO_UPLOAD);
    String[] claimInfo = {claimID, claimNum, claimStatus, buildJSON(false).toString(), "false"};
    ClaimDTO claimDTO = new ClaimDTO(ApplicationCAA.getContext());
    claimDTO.add(claimInfo);
    claimDTO.close();
  }

  public void parseClaimDTO(String claimDTOJSON) {
    try {
      // An empty or malformed string throws here and nothing is changed, since the catch at the
      // end swallows it.
      JSONObject accidentReportJSON = new JSONObject(claimDTOJSON);

      incidentType = accidentReportJSON.optString("lossType");
      date = accidentReportJSON.optString("IncidentDate");
      time = accidentReportJSON.optString("IncidentTime");
      incidentDetails = accidentReportJSON.optString("IncidentDescription");
      policyNum = accidentReportJSON.optString("InsuredPolicy");

      // optJSONObject returns null for a missing section and the optString call on it then throws;
      // the catch ends parsing there, leaving earlier fields set and later ones at their old
      // values.
      memberNum = accidentReportJSON.optJSONObject("personal_info").optString("membership_number");
      lastName = accidentReportJSON.optJSONObject("personal_info").optString("last_name");
      firstName = accidentReportJSON.optJSONObject("personal_info").optString("first_name");
      contactNum = accidentReportJSON.optJSONObject("personal_info").optString("contact");
      contactExt = accidentReportJSON.optJSONObject("personal_info").optString("contact_ext");
      email = accidentReportJSON.optJSONObject("personal_info").optString("email");
      profileSaved = true;

      streetAddress = accidentReportJSON.optJSONObject("location").optString("address");
      city = accidentReportJSON.optJSONObject("location").optString("city");
      province = accidentReportJSON.optJSONObject("location").optString("state");
      locationSaved = true;
      incidentSaved = true;

      vehicleYear = accidentReportJSON.optJSONObject("my_vehicle_info").optString("year");
      vehicleMake = accidentReportJSON.optJSONObject("my_vehicle_info").optString("make");
      vehicleModel = accidentReportJSON.optJSONObject("my_vehicle_info").optString("model");
      vehicleColor = accidentReportJSON.optJSONObject("my_vehicle_info").optString("color");
      vehicleSaved = true;

      JSONArray otherPartyJSONArray = accidentReportJSON.optJSONArray("other_party");
      if (otherPartyJSONArray != null) {
        for (int i = 0; i < otherPartyJSONArray.length(); ++i) {
          JSONObject otherPartyJSON = otherPartyJSONArray.getJSONObject(i);
          JSONObject partyInfoJSON = otherPartyJSON.optJSONObject("party_info");
          // Each call raises partyCount and may raise vehicleCount, which the stored count then
          // replaces below.
          addInvolvedParty (
                            partyInfoJSON.optString("party_contact_number"),
                            partyInfoJSON.optString("last_name"),
                            partyInfoJSON.optString("first_name"),
                            partyInfoJSON.optString("license_number"),
                            partyInfoJSON.optString("license_image"),
                            partyInfoJSON.optString("address"),
                            partyInfoJSON.optString("insurance_company"),
                            partyInfoJSON.optString("insurance_policy"),
                            partyInfoJSON.optString("insurance_policy_image"),
                            partyInfoJSON.optJSONObject("vehicle_info").optString("year"),
                            partyInfoJSON.optJSONObject("vehicle_info").optString("make"),
                            partyInfoJSON.optJSONObject("vehicle_info").optString("model"),
                            partyInfoJSON.optJSONObject("vehicle_info").optString("color")
                            );
        }
      }
      // Overwrites the vehicleCount built up by the addInvolvedParty calls with the stored value;
      // a missing key gives 0.
      vehicleCount = accidentReportJSON.optInt("NumberOfVehicleInvolved");

      JSONArray witnessesJSONArray = accidentReportJSON.optJSONArray("witness_info");
      if (witnessesJSONArray != null) {
        for (int i = 0; i < witnessesJSONArray.length(); ++i) {
          JSONObject witnessJSON = witnessesJSONArray.getJSONObject(i);
          // Reads the storage-form names; the upload form's combined "name" key is not read.
          addWitness (
                      witnessJSON.optString("last_name"),
                      witnessJSON.optString("first_name"),
                      witnessJSON.optString("contact")
                      );
        }
      }

      JSONObject accidentDetailsJSON = accidentReportJSON.optJSONObject("accident_details");
      if (accidentDetailsJSON != null) {

        JSONArray imageListJSON = accidentDetailsJSON.optJSONArray("images");
        if (imageListJSON != null) {
          for (int i = 0; i < imageListJSON.length(); ++i) {
            // Paths go straight into the saved lists, not the temp ones; loadIncidentDetails later
            // copies them into the temp lists.
            accidentPhoto.add(imageListJSON.getJSONObject(i).optString("image_name"));
          }
        }

        JSONArray videoListJSON = accidentDetailsJSON.optJSONArray("videos");
        if (videoListJSON != null) {
          for (int i = 0; i < videoListJSON.length(); ++i) {
            accidentVideo.add(videoListJSON.getJSONObject(i).optString("video_name"));
          }
        }

        JSONArray audioListJSON = accidentDetailsJSON.optJSONArray("audios");
        if (audioListJSON != null) {
          for (int i = 0; i < audioListJSON.length(); ++i) {
            accidentAudio.add(audioListJSON.getJSONObject(i).optString("audio_name"));
          }
        }
      }

      // Present only in storage form; optString gives "" when a key is missing.
      year = accidentReportJSON.optString("year");
      month = accidentReportJSON.optString("month");
      day = accidentReportJSON.optString("day");

      hour = accidentReportJSON.optString("hour");
      minute = accidentReportJSON.optString("minute");

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getClaimStatus() {
    return claimStatus;
  }

  public String getClaimNumber() {
    return claimNum;
  }

  public void setClaimId(String claimId) {
    claimID = claimId;
  }

  public String getClaimId() {
    return claimID;
  }

  public String getMembershipNumber() {
    return memberNum;
  }

  public String getPolicyNumber() {
    return policyNum;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getContactNumber() {
    return contactNum;
  }

  public String getContactNumberExt() {
    return contactExt;
  }

  public String getEmail() {
    return email;
  }

  public String getVehicleYear() {
    return vehicleYear;
  }

  public String getVehicleMake() {
    return vehicleMake;
  }

  public String getVehicleModel() {
    return vehicleModel;
  }

  public String getVehicleColor() {
    return vehicleColor;
  }

  public String getIncidentType() {
    return incidentType;
  }

  public String getCity() {
    return city;
  }

  public String getStreetAddress() {
    return streetAddress;
  }
  
  /**
   * Builds the pending-file map once per object; if allUploadFile already exists nothing happens,
   * so totalBytes is not counted twice. Each path is keyed with its media type and its length
   * added to totalBytes, File.length giving 0 for a missing file. Party images with empty paths
   * are skipped.
   */
  public void createFile() {
    if (allUploadFile == null) {
      allUploadFile = new Hashtable<String, String>();
      if (accidentPhoto != null && accidentPhoto.size() > 0) {
        for (int i = 0; i < accidentPhoto.size(); ++i) {
          allUploadFile.put(accidentPhoto.get(i), "image");
          File xFile = new File(accidentPhoto.get(i));
          totalBytes += xFile.length();            
        }
      }
      if (accidentAudio != null && accidentAudio.size() > 0) {
        for (int i = 0; i < accidentAudio.size(); ++i) {
          allUploadFile.put(accidentAudio.get(i), "audio");
          File xFile = new File(accidentAudio.get(i));
          totalBytes += xFile.length();            
        }
      }
      if (accidentVideo != null && accidentVideo.size() > 0) {
        for (int i = 0; i < accidentVideo.size(); ++i) {
          allUploadFile.put(accidentVideo.get(i), "video");
          File xFile = new File(accidentVideo.get(i));
          totalBytes += xFile.length();            
        }
      }

      if (partyLicenseImage != null && partyLicenseImage.size() > 0) {
        for (int i = 0; i < partyLicenseImage.size(); ++i) {
          if (!partyLicenseImage.get(i).equalsIgnoreCase("")) {
            allUploadFile.put(partyLicenseImage.get(i), "image");
            File xFile = new File(partyLicenseImage.get(i));
            totalBytes += xFile.length();            
          }
        }
      }

      if (partyInsurancePolicyNumImage != null &&  partyInsurancePolicyNumImage.size() > 0) {
        for (int i = 0; i < partyInsurancePolicyNumImage.size(); ++i) {
          if (!partyInsurancePolicyNumImage.get(i).equalsIgnoreCase("")) {
            allUploadFile.put(partyInsurancePolicyNumImage.get(i), "image");
            File xFile = new File(partyInsurancePolicyNumImage.get(i));
            totalBytes += xFile.length();            
          }
        }
      }
      // Adds one percent using integer division, e.g. 5000 becomes 5050 and 99 stays 99.
      totalBytes = totalBytes + (totalBytes / 100);
      // A path listed twice is one key, so this counts distinct paths.
      totalUploadFiles = allUploadFile.size();
    }
  }

  /**
   * Returns some pending path, not necessarily the first one added, since Hashtable key order does
   * not follow insertion; null when nothing is pending.
   */
  public String getFile() {
    if (allUploadFile != null && allUploadFile.size() > 0) {
      return (String)allUploadFile.keys().nextElement();
    } else {
      return null;
    }
  }

  /**
   * Returns null when the map is missing or empty, or when filePath is not a key.
   */
  public String getFileType(String filePath) {
    if (allUploadFile != null && allUploadFile.size() > 0) {
      return allUploadFile.get(filePath);
    } else {
      return null;
    }
  }

  /**
   * Returns how many files remain after removing filePath, e.g. 0 once the last one is gone, or -1
   * if the path was not pending.
   */
  public int removeFile(String filePath) {
    if (allUploadFile != null && allUploadFile.containsKey(filePath)) {
      allUploadFile.remove(filePath);
      return allUploadFile.size();
    }
    return -1;
  }

  /**
   * Both the field and the stored copy change, so loadUploadingClaim sees this state after a
   * restart.
   */
  public void setUploadingState(int state) {
    actionState = state;
    Globals.store.edit().putInt("uploadingClaim_state", state).commit();;
  }
  
  /**
   * The field and the stored copy change together, so loadUploadingClaim restores this path after
   * a restart.
   */
  public void setUploadingLastFailureFile(String file) {
    lastFailureFile = file;
    Globals.store.edit().putString("uploadingClaim_lastFailureFile", file).commit();;
  }
  
  /**
   * Reads the stored value rather than actionState; 0 when nothing is stored.
   */
  public int getUploadingState() {
    return Globals.store.getInt("uploadingClaim_state", 0);
  }

  public String getUploadingLastFailureFile() {
    return Globals.store.getString("uploadingClaim_lastFailureFile", "");
  }
  
  /**
   * Clears all three queued-claim keys in one commit, marks progress complete and rewrites the
   * claim's stored row by claimID with status "In Progress". Setting uploadingInstance to null
   * makes the next getUploadingInstance build a fresh object from preferences.
   */
  public void uploadingClaimCompleted() {
    SharedPreferences.Editor editor = Globals.store.edit();
    editor.remove("uploadingClaim");
    editor.remove("uploadingClaim_state");
    editor.remove("uploadingClaim_lastFailureFile");
    editor.commit();
    progress = 100;
    claimNum = "N/A";
    claimStatus = "In Progress";
    updateClaimInfo(claimID, claimNum, claimStatus);
    uploadingInstance = null;
  }

  /**
   * Replaces the row whose claim_id equals newClaimID with the given number and status, the
   * current storage-form JSON that loadClaim can parse, and "true" as the fifth value.
   */
  public void updateClaimInfo(String newClaimID, String newClaimNum, String newClaimStatus) {
    String[] claimInfo = {newClaimID, newClaimNum, newClaimStatus, buildJSON(false).toString(), "true"};
    ClaimDTO claimDTO = new ClaimDTO(ApplicationCAA.getContext());
    claimDTO.update(claimInfo, "claim_id", newClaimID);
    claimDTO.close();
  }
}
