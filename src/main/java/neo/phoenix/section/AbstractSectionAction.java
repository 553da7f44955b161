/*
 * Applies a section form's agreement settings to a section transaction. If the form marks an
 * agreement as required and supplies agreement text, updateAgreement finds the agreement type by
 * name or creates it. It then either creates a new agreement object or locks and edits the one the
 * section already points to, and stores that agreement's id on the section. Otherwise the
 * requirement is cleared and the agreement id is set to -1.
 */
package neo.phoenix.section;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.AgreementInfoTransaction;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.api.Type;

public abstract class AbstractSectionAction extends AuthenticatedAction {


  protected void updateAgreement(SectionTransaction pSection, SectionForm pForm)
    throws Exception {

    String required = pForm.getIsAgreementRequired();
		
    if(StringUtil.getBoolean(required) == true && (!StringUtil.isEmpty(pForm.getAgreementInfo())))
    {
      pSection.setAgreementRequired(true);
      
      //determine if type exists
      Type[] types = getAPI().getTypeManager().getTypes(Type.AgreementType);
      
      Type agType = null;
      for(int i=0;i<types.length;i++)
      {
      	if(types[i].getName().equals(pForm.getAgreementType()))
      	{
      	  agType = types[i];
      	}
      }
      
      if(agType==null)
      {
        getAPI().getTypeManager().createType(Type.AgreementType, pForm.getAgreementType());
      }
      // The type is always reloaded by name, so agType is set both when it was just created and
      // when the loop already found it.
      agType = getAPI().getTypeManager().getType(Type.AgreementType, pForm.getAgreementType());
      
	    AgreementInfo info = null;
	    // Only a positive id counts as an existing agreement, so the -1 set when no agreement is
	    // required leads to creating a new one.
	    if(pSection.getAgreementId()>0)
	    { 
	      info = pSection.getAgreementInfo();
	    }

      //create or edit depending if we already have a AgreementInfo object
		  AgreementInfoTransaction trans = null;
		  
		  if(info==null)
		  {
		  	trans = (AgreementInfoTransaction)getAPI().getObjectFactory().createAgreementInfo().lock();
		  }else
		  {
		  	trans = (AgreementInfoTransaction)info.lock();
		  }
    
		  try
		  {
		    trans.setAgreementType(agType.getId());
		    trans.setAgreementInfo(pForm.getAgreementInfo());
		    trans.setDescription("");
    
		    if(info==null)
		     trans.create();
		    else
		    {
		      trans.update();
		    }
		  }
		  catch(Exception e)
		  {
		    // A failed create or update releases the agreement before the failure goes on.
		    if(trans.isLocked())
		    {
		      trans.release();
		    }
		    throw e;
		  }
	    
		  // The lock is released after a successful create or update as well, so the agreement is
		  // never left locked on either path.
		  if(trans.isLocked())
		  {
		    trans.release();
		  }
    
		  pSection.setAgreementId(trans.getId());
    
	  }else
	  {
        pSection.setAgreementRequired(false);
        pSection.setAgreementId(-1);
      }
    
    
  }


}
