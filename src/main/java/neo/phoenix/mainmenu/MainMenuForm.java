package neo.phoenix.mainmenu;

import neo.phoenix.base.SimpleMultiplePageForm;

/**
 * Form for the main menu: a title and an article type on top of the paging state inherited from
 * SimpleMultiplePageForm.
 */
public class MainMenuForm extends SimpleMultiplePageForm {

	private String mTitle;
	private String mArticleType;

	/**
	 * Sets the title.
	 *
	 * @param pTitle The title to set
	 */
	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	/**
	 * Returns the title.
	 *
	 * @return String
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Sets the article type.
	 *
	 * @param pArticleType The article type to set
	 */
	public void setArticleType(String pArticleType) {
		mArticleType = pArticleType;
	}

	/**
	 * Returns the article type.
	 *
	 * @return String
	 */
	public String getArticleType() {
		return mArticleType;
	}
}
