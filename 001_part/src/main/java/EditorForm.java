/*
 * Shows one editing screen for whichever kind of scanned data is current, reusing a single Form
 * and one pool of items. populate(mode, cmdStyle) empties the form, rebuilds its commands, and
 * fills shared TextFields and DateFields from the static fields of that mode's data class. On OK,
 * commandAction copies the edited values back into those static fields and calls
 * listener.takeDMAction(); on Back it calls listener.showCamera(). commandAction acts on the mode
 * stored by the latest populate call. Person mode also loads its ten values from PersonStore in
 * populate and saves them there on OK.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class EditorForm extends Form implements CommandListener {
   /**
    * Case labels shared by populate and commandAction. MODE_NONE has no case in either switch, so
    * populating with it leaves the form empty and OK then does nothing.
    */
   public final int MODE_NONE    = 0;
   public final int MODE_PHONE   = 1;
   public final int MODE_CONTACT = 2;
   public final int MODE_SMS     = 3;
   public final int MODE_URL     = 4;
   public final int MODE_EMAIL   = 5;
   public final int MODE_EMAIL_DRAFT   = 6;
   public final int MODE_EVENT     = 7;
   public final int MODE_TASK     = 8;
   public final int MODE_AD     = 9;
   public final int MODE_PHONE_ALT   = 10;
   public final int MODE_PERSON  = 13;
   /**
    * Written by populate and read by commandAction to choose which data class receives the edited
    * values.
    */
   private int mode;
   private Command backCommand;
   private Command okCommand;
   /**
    * Static, so every EditorForm uses the listener passed to the most recently constructed one.
    */
   private static myScanner listener;
   /**
    * Each case that uses a field resets its label, constraints and string. A field left unused by
    * the current mode keeps old text, but deleteAll keeps it off the screen.
    */
   private TextField textField1 = new TextField( "Text1", null, 256, TextField.UNEDITABLE);
   private TextField textField2 = new TextField( "Text2", null, 256, TextField.UNEDITABLE);
   private TextField textField3 = new TextField( "Text3", null, 256, TextField.UNEDITABLE);
   private TextField textField4 = new TextField( "Text4", null, 256, TextField.UNEDITABLE);
   private TextField textField5 = new TextField( "Text5", null, 256, TextField.UNEDITABLE);
   private TextField textField6 = new TextField( "Text6", null, 256, TextField.UNEDITABLE);
   private TextField textField7 = new TextField( "Text7", null, 256, TextField.UNEDITABLE);
   private TextField textField8 = new TextField( "Text8", null, 256, TextField.UNEDITABLE);
   /**
    * Stays null until a person-mode populate creates it. It is only read in person-mode code
    * paths.
    */
   private TextField textField9;
   private ChoiceGroup sexChoice;
   /**
    * Both date fields are shared across modes, so each case sets the label and input mode again
    * before setting the date.
    */
   private DateField startDate  = new DateField( "date ", DateField.DATE );
   private DateField endDate  = new DateField( "date2 ", DateField.DATE );
    
   /**
    * Adds both commands once here; populate rebuilds the command set on every later call.
    */
   public EditorForm(myScanner listener){
      super("QuickScan");
      this.listener = listener;
      okCommand   = new Command(MessageBundle.getMessage("okcmdString"),Command.OK,0);
      backCommand = new Command(MessageBundle.getMessage("backcmdString"),Command.BACK,0);
      addCommand(backCommand);
      addCommand(okCommand);
      setCommandListener(this);
   }    
   
   /**
    * Always returns 0, both on success and after an exception has been reported through the
    * listener.
    */
   public int populate(int mode, int cmdStyle){
     try{
      this.mode = mode;
      // Removes the items appended by the previous call, so items from two modes never show
      // together.
      deleteAll();
      // An earlier call may have dropped OK (view-only state or cmdStyle 2). Removing both
      // commands and adding them again rebuilds the set from scratch each time.
      removeCommand(backCommand);
      removeCommand(okCommand);
      addCommand(backCommand);
      // cmdStyle 2 leaves only Back, so the user cannot write changes back; any other value shows
      // both commands.
      if(cmdStyle != 2)
      addCommand(okCommand);
      setCommandListener(this);
      switch(this.mode){
         case MODE_PHONE:
         textField1.setLabel(MessageBundle.getMessage("txtTelephoneLabel"));
         // Constraints are set before the string. Changing constraints can empty contents that
         // don't satisfy them, and setString then checks the new text against the new constraints.
         textField1.setConstraints(TextField.PHONENUMBER);
         textField1.setString(PhoneData.number);
         append(textField1); 
         break;
         // Displays exactly like MODE_PHONE, and commandAction also handles both modes the same
         // way.
         case MODE_PHONE_ALT:
         textField1.setLabel(MessageBundle.getMessage("txtTelephoneLabel"));
         textField1.setConstraints(TextField.PHONENUMBER);
         textField1.setString(PhoneData.number);
         append(textField1); 
         break;
         case MODE_CONTACT:
         textField1.setLabel(MessageBundle.getMessage("txtNameLabel"));
         textField1.setConstraints(TextField.ANY);
         textField1.setString(ContactData.name);
         textField2.setLabel(MessageBundle.getMessage("txtmobileLabel"));
         textField2.setConstraints(TextField.PHONENUMBER);
         textField2.setString(ContactData.mobile);
         textField3.setLabel(MessageBundle.getMessage("txtTelephoneLabel"));
         textField3.setConstraints(TextField.PHONENUMBER);
         textField3.setString(ContactData.telephone);
         textField4.setLabel(MessageBundle.getMessage("txtemailLabel"));
         textField4.setConstraints(TextField.EMAILADDR);
         textField4.setString(ContactData.email);
         textField5.setLabel(MessageBundle.getMessage("txtemailLabel"));
         textField5.setConstraints(TextField.EMAILADDR);
         textField5.setString(ContactData.email2);
         textField6.setLabel(MessageBundle.getMessage("txtaddressLabel"));
         textField6.setConstraints(TextField.ANY);
         textField6.setString(ContactData.address);
         textField7.setLabel(MessageBundle.getMessage("txtorgLabel"));
         textField7.setConstraints(TextField.ANY);
         textField7.setString(ContactData.organization);
         startDate.setLabel(MessageBundle.getMessage("txtbirthdayLabel"));
         // A contact's birthday shows only a date, while the event and task modes switch the same
         // field to date and time.
         startDate.setInputMode(DateField.DATE);
         // A null date clears the field, so no earlier record's date shows or is saved.
         startDate.setDate(ContactData.birthday);
        // State 1 turns the contact into a read-only view: every text field becomes uneditable and
        // OK is removed, leaving only Back.
        if(AppState.state == 1){
           // TextField.ANY is 0, so this leaves ANY plus UNEDITABLE and drops the phone or email
           // constraint set above.
           textField1.setConstraints(TextField.UNEDITABLE);
           textField2.setConstraints(TextField.UNEDITABLE);
           textField3.setConstraints(TextField.UNEDITABLE);
           textField4.setConstraints(TextField.UNEDITABLE);
           textField5.setConstraints(TextField.UNEDITABLE);
           textField6.setConstraints(TextField.UNEDITABLE);
           textField7.setConstraints(TextField.UNEDITABLE);
           removeCommand(okCommand);
        }
         // Items appear in the order they are appended here, with the birthday last.
         append(textField1); 
         append(textField2); 
         append(textField3); 
         append(textField4); 
         append(textField5); 
         append(textField6);
         append(textField7);                            
         append(startDate);
         break;
         case MODE_SMS:
         // If SmsData.to holds characters a PHONENUMBER field rejects, setString throws and the
         // outer catch shows the error screen instead.
         textField1.setLabel(MessageBundle.getMessage("txttoLabel"));
         textField1.setConstraints(TextField.PHONENUMBER);
         textField1.setString(SmsData.to);
         textField2.setLabel(MessageBundle.getMessage("txtsmsmsgLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(SmsData.message);
         append(textField1);
         append(textField2);
         break;
         case MODE_EMAIL:
         textField1.setLabel(MessageBundle.getMessage("txttoLabel"));
         textField1.setConstraints(TextField.EMAILADDR);
         textField1.setString(EmailData.to);
         textField2.setLabel(MessageBundle.getMessage("txtsubjectLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(EmailData.subject);
         textField3.setLabel(MessageBundle.getMessage("txtsmsmsgLabel"));
         textField3.setConstraints(TextField.ANY);
         textField3.setString(EmailData.message);
         append(textField1);
         append(textField2);
         append(textField3);                  
         break;
         case MODE_EMAIL_DRAFT:
         textField1.setLabel(MessageBundle.getMessage("txttoLabel"));
         textField1.setConstraints(TextField.EMAILADDR);
         textField1.setString(MailDraftData.to);
         textField2.setLabel(MessageBundle.getMessage("txtsubjectLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(MailDraftData.subject);
         textField3.setLabel(MessageBundle.getMessage("txtsmsmsgLabel"));
         textField3.setConstraints(TextField.ANY);
         textField3.setString(MailDraftData.message);
         append(textField1);
         append(textField2);
         append(textField3);                  
         break;
         case MODE_URL:   
         // The URL constraint and the 256-character limit both apply. A longer or rejected string
         // makes setString throw, which ends in the error screen.
         textField1.setLabel(MessageBundle.getMessage("txturlLabel"));
         textField1.setConstraints(TextField.URL);
         textField1.setString(UrlData.url);
         append(textField1);
         break;
         case MODE_EVENT:
         textField1.setLabel(MessageBundle.getMessage("txtsummaryLabel"));
         textField1.setConstraints(TextField.ANY);
         textField1.setString(EventData.summary);         
         startDate.setLabel(MessageBundle.getMessage("txtStartLabel"));
         // Switching the shared field to DATE_TIME lets the start carry a time of day; endDate is
         // given the same mode just below.
         startDate.setInputMode(DateField.DATE_TIME);
         startDate.setDate(EventData.startDate);
         endDate.setLabel(MessageBundle.getMessage("txtEndLabel"));
         endDate.setInputMode(DateField.DATE_TIME);
         endDate.setDate(EventData.endDate);
         textField2.setLabel(MessageBundle.getMessage("txtlocationLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(EventData.location);
         textField3.setLabel(MessageBundle.getMessage("txtattendeeLabel"));
         textField3.setConstraints(TextField.ANY);
         textField3.setString(EventData.attendee); 
        // The same read-only rule as for contacts: in state 1 the text fields lock and OK goes
        // away.
        if(AppState.state == 1){
           textField1.setConstraints(TextField.UNEDITABLE);
           textField2.setConstraints(TextField.UNEDITABLE);
           textField3.setConstraints(TextField.UNEDITABLE);
           removeCommand(okCommand);
        }         
         // The three text fields come first and the two dates come after them, so the display
         // order differs from the fill order above.
         append(textField1);         
         append(textField2);         
         append(textField3);         
         append(startDate);         
         append(endDate);         
         break;  
         case MODE_TASK:  
         // Unlike contact and event, task has no read-only branch, so it stays editable with OK
         // whatever AppState.state holds.
         textField1.setLabel(MessageBundle.getMessage("txtsummaryLabel"));
         textField1.setConstraints(TextField.ANY);
         textField1.setString(TaskData.summary);         
         textField2.setLabel(MessageBundle.getMessage("txtdescLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(TaskData.description);
         startDate.setLabel(MessageBundle.getMessage("txtStartLabel"));
         startDate.setInputMode(DateField.DATE_TIME);
         startDate.setDate(TaskData.startDate);         
         append(textField1);         
         append(textField2);         
         append(startDate);         
         
         break;
         case MODE_AD:   
 
         // Every ad field uses ANY, so the URL is not held to the URL constraint.
         textField1.setLabel(MessageBundle.getMessage("txtadfurlLabel"));
         textField1.setConstraints(TextField.ANY);
         textField1.setString(AdData.url);
         textField2.setLabel(MessageBundle.getMessage("txtcmdLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(AdData.command);
         textField3.setLabel(MessageBundle.getMessage("txtparamLabel"));
         textField3.setConstraints(TextField.ANY);
         textField3.setString(AdData.param);
         append(textField1);
         append(textField2);
         append(textField3);
         break;
         case MODE_PERSON: {  
         String[] choices = {"M","F"};
         // Creates a new field and choice group on each person-mode populate. The placeholder
         // label here is replaced further down.
         textField9 = new TextField( "Text7", null, 256, TextField.UNEDITABLE);
         sexChoice =  new ChoiceGroup("Sex",Choice.EXCLUSIVE,choices,null);
         try{
            // This empty array is replaced right away by the array PersonStore.load returns; only
            // that returned array is used.
            String[] savedValues = new String[10];
            savedValues = PersonStore.load();
            // Turns null entries into empty strings, so every PersonData field shown below is
            // non-null.
            for(int x=0; x<savedValues.length; x++){
               if(savedValues[x] == null)
                  savedValues[x] = "";
            } 
            // Index order 0 to 9 must match the saveValues order in commandAction, or values would
            // load into the wrong fields.
            PersonData.firstName = savedValues[0];
            PersonData.lastName = savedValues[1];
            PersonData.address = savedValues[2];
            PersonData.phone = savedValues[3];
            PersonData.email = savedValues[4];
            PersonData.sex = savedValues[5];
            PersonData.country = savedValues[6];
            PersonData.age = savedValues[7];
            PersonData.hobby = savedValues[8];
            PersonData.bankAccount = savedValues[9];
         }
         catch(Exception ex){
            // Reached when load throws, returns null (the loop then throws) or returns fewer than
            // ten entries. In every such case all ten person values start empty.
            PersonData.firstName = "";
            PersonData.lastName = "";
            PersonData.address = "";
            PersonData.phone = "";
            PersonData.email = "";
            PersonData.sex = "";
            PersonData.country = "";
            PersonData.age = "";   
            PersonData.hobby = ""; 
            PersonData.bankAccount = "";    
         }
         textField1.setLabel(MessageBundle.getMessage("txtfnLabel"));
         textField1.setConstraints(TextField.ANY);
         textField1.setString(PersonData.firstName);  
         textField2.setLabel(MessageBundle.getMessage("txtlnLabel"));
         textField2.setConstraints(TextField.ANY);
         textField2.setString(PersonData.lastName); 
         textField3.setLabel(MessageBundle.getMessage("txtaddressLabel"));
         textField3.setConstraints(TextField.ANY);
         textField3.setString(PersonData.address); 
         textField4.setLabel(MessageBundle.getMessage("txtphnnumberLabel"));
         // Phone and age use NUMERIC. A stored value with non-digits makes setString throw, and
         // the outer catch shows the error screen.
         textField4.setConstraints(TextField.NUMERIC);
         textField4.setString(PersonData.phone); 
         textField5.setLabel(MessageBundle.getMessage("txtemailLabel"));
         textField5.setConstraints(TextField.ANY);
         textField5.setString(PersonData.email);      
         // M selects index 0 and F selects index 1. Any other value leaves the exclusive group's
         // default selection, because such a group always has one element selected.
         if(PersonData.sex != null && PersonData.sex.equals("M") ){
            sexChoice.setSelectedIndex(0,true);} 
         else if(PersonData.sex != null && PersonData.sex.equals("F") ){
            sexChoice.setSelectedIndex(1,true);
         }          
         textField6.setLabel(MessageBundle.getMessage("txtcountryLabel"));
         textField6.setConstraints(TextField.ANY);
         textField6.setString(PersonData.country);
         textField7.setLabel(MessageBundle.getMessage("txtageLabel"));
         textField7.setConstraints(TextField.NUMERIC);
         textField7.setString(PersonData.age);
         textField8.setLabel(MessageBundle.getMessage("txthobbyLabel"));
         textField8.setConstraints(TextField.ANY);
         textField8.setString(PersonData.hobby);
         textField9.setLabel(MessageBundle.getMessage("txtbnkaccLabel"));
         textField9.setConstraints(TextField.ANY);
         textField9.setString(PersonData.bankAccount); 
         
         append(textField1);
         append(textField2);
         append(textField3);
         append(textField4);
         append(textField5);
         // The sex choice sits between email and country, so the screen order differs from the
         // PersonStore index order.
         append(sexChoice);
         append(textField6);
         append(textField7);
         append(textField8);         
         append(textField9);         
         break;
   } 
   }
    }   
    catch(Exception ex){
       // Any exception while building the form, such as a rejected setString, clears the
       // listener's state and shows the apperror14 message.
       listener.clear();
       listener.showError(MessageBundle.getMessage("apperror14"));
    }
      return 0;
   }
   
   /**
    * OK writes the edited values back to the data class of the mode. All OK paths then hand control to the
    * listener. Back always returns to the camera.
    */
   public void commandAction(Command command , Displayable displayable){
      // Copies field contents back without any checks. Each case then calls takeDMAction, so the
      // listener sees the updated static data.
      if(command == okCommand){
         switch(mode){
            case MODE_PHONE:
            // MODE_PHONE_ALT below stores the number exactly the same way.
            PhoneData.number = textField1.getString();
            listener.takeDMAction();
            break;
            case MODE_PHONE_ALT:
            PhoneData.number = textField1.getString();
            listener.takeDMAction();
            break;
            case MODE_CONTACT:
            ContactData.name = textField1.getString();
            ContactData.mobile = textField2.getString();
            ContactData.telephone = textField3.getString();
            ContactData.email = textField4.getString();
            ContactData.email2 = textField5.getString();
            ContactData.address = textField6.getString();
            ContactData.organization = textField7.getString();
            // getDate returns null when the field has no date set, so an empty birthday is stored
            // as null.
            ContactData.birthday = startDate.getDate();
            listener.takeDMAction();
            break;
            case MODE_SMS:        
            SmsData.to = textField1.getString();
            SmsData.message = textField2.getString();
            listener.takeDMAction();
            break;
            case MODE_EMAIL:
            EmailData.to = textField1.getString();
            EmailData.subject = textField2.getString();
            EmailData.message = textField3.getString();
            listener.takeDMAction();
            break;
            case MODE_EMAIL_DRAFT:  
            MailDraftData.to = textField1.getString();
            MailDraftData.subject = textField2.getString();
            MailDraftData.message = textField3.getString();
            listener.takeDMAction();
            break;
            case MODE_URL:
            UrlData.url = textField1.getString();
            listener.takeDMAction();
            break;
            case MODE_EVENT:
            EventData.summary = textField1.getString();
            // An unset start or end field stores null, just as the contact birthday does.
            EventData.startDate = startDate.getDate();
            EventData.endDate = endDate.getDate();
            EventData.location = textField2.getString();
            EventData.attendee = textField3.getString();
            listener.takeDMAction();
            break;
            case MODE_TASK:
            TaskData.summary = textField1.getString();
            TaskData.description = textField2.getString();
            TaskData.startDate = startDate.getDate();
            listener.takeDMAction();
            break;
            case MODE_AD:
            AdData.url = textField1.getString();
            AdData.command = textField2.getString();
            AdData.param = textField3.getString();
            listener.takeDMAction();
            break;
            case MODE_PERSON: {

            // The ten slots follow the same index order that populate reads back after
            // PersonStore.load.
            String[] saveValues = new String[10];
            PersonData.firstName = textField1.getString();
            saveValues[0] = textField1.getString();
            PersonData.lastName = textField2.getString();
            saveValues[1] = textField2.getString();
            PersonData.address = textField3.getString();
            saveValues[2] = textField3.getString();
            PersonData.phone = textField4.getString();
            saveValues[3] = textField4.getString();
            PersonData.email = textField5.getString();
            saveValues[4] = textField5.getString();
            // Index 0 saves M and any other selection saves F. The sex value is therefore always M
            // or F after OK.
            if(sexChoice.getSelectedIndex() == 0){
              PersonData.sex = "M";
              saveValues[5] = PersonData.sex;
            }
            else{
              PersonData.sex = "F";
              saveValues[5] = PersonData.sex;   
            }
            PersonData.country = textField6.getString();
            saveValues[6] = textField6.getString();
            PersonData.age = textField7.getString();
            saveValues[7] = textField7.getString();
            PersonData.hobby = textField8.getString();
            saveValues[8] = textField8.getString();
            PersonData.bankAccount = textField9.getString();
            saveValues[9] = textField9.getString();
            // The values are saved before takeDMAction runs, so the store already holds them when
            // the listener acts.
            PersonStore.save(saveValues);
            listener.takeDMAction();
            break;   
         }
      }
         }
         // Checked separately from OK: Back changes no data and always returns to the camera.
         if(command == backCommand){
             listener.showCamera();  
         }    
    } 
}
