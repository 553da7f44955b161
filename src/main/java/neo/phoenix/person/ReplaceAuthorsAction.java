/*
 * Replaces the persons selected through the parent search form with the authors picked on the
 * delete form, on each article where such a person keeps a role. performAuthenticated resolves the
 * parent work item's search form and lets findObjects fill three collections. It then loads the
 * chosen authors and calls replace for each used person that findObjects did not put in the access
 * set. replace locks each article, swaps the person for the replacements in the author and creator
 * roles it held, updates the article and releases the lock. The ids of failed articles are
 * collected and handed to the page.
 */
package neo.phoenix.person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractSearchForm;
import neo.phoenix.base.DeleteObjectsAction;
import neo.phoenix.base.DeleteObjectsForm;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.WorkItem;
import neo.util.StringUtil;
import neo.xredsys.api.Article;
import neo.xredsys.api.ArticleTransaction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Person;
import neo.xredsys.api.Type;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action that replaces one Person by a list of others on a set of articles
 */
public class ReplaceAuthorsAction extends DeleteObjectsAction {
    /**
     * @inheritDoc
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) {
        // findObjects fills these three collections; afterwards only usedObjects and access are
        // read.
        ArrayList allObjects = new ArrayList();
        HashSet usedObjects = new HashSet();
        HashSet access = new HashSet();
        String parentId = request.getParameter("parentWorkItemId");
        DeleteObjectsForm dForm = (DeleteObjectsForm) actionForm;
        AbstractSearchForm form = null;
        // Without a parentWorkItemId, or when the parent's form is not a search form, form stays
        // null and is passed to findObjects as null.
        if (!StringUtil.isEmpty(parentId)) {
            WorkItem item = super.getWorkItemManager(request).getWorkItem(parentId);
            if (item.getForm() instanceof AbstractSearchForm) {
                form = (AbstractSearchForm) item.getForm();
            }
        }
        findObjects(form, request, allObjects, usedObjects, access);
        // When no used object is found, nothing is replaced and the author relations on the form
        // are left as they are.
        if (usedObjects.size() > 0) {
            // for each used Person : replace by the selected authors
            ArrayList replaceMents = new ArrayList();
            // Each related author entry holds its id and publication id as strings; a non-numeric
            // value makes parseInt throw out of this method.
            Iterator au = dForm.getRelations("author").getKeys().iterator();
            while (au.hasNext()) {
                String key = au.next().toString();
                RelatedObject o = dForm.getRelations("author").getItem(key);
                Person p = getAPI().getObjectLoader().getPerson(Integer.parseInt(o.getId()),
                        Integer.parseInt(o.getPublicationId()));
                replaceMents.add(p);
            }
            Iterator i = usedObjects.iterator();
            ArrayList errors = new ArrayList();
            while (i.hasNext()) {
                IOObject next = (IOObject) i.next();
                // Objects that findObjects put in the access set are skipped.
                if (!access.contains(next)) {
                    errors.addAll(replace((Person) next, replaceMents));
                }
            }
            // If any article failed, the used flag is left unchanged and the failed ids reach the
            // page under articlesWithErrors; only a run with no failures sets used to "false".
            if (errors.size() > 0) {
                request.setAttribute("articlesWithErrors", errors);
            } else {
                dForm.setUsed(String.valueOf(false));
            }
            // The chosen authors are cleared in both outcomes, so a later request starts with an
            // empty selection.
            dForm.getRelations("author").clear();
        }
        return super.findSuccess(mapping, request);
    }

    /**
     * Replaces the person by the given replacements on every article where it is a role keeper.
     * @param p the person to replace
     * @param replacements the persons to put in its place
     * @return the ids of the articles that could not be updated
     */
    private Collection replace(Person p, Collection replacements) {
        // Articles are found through every role the person keeps, but replacements are added only
        // for the author and creator roles.
        Article[] articles = p.getArticlesByRoleKeeper();

        ArrayList errorArticles = new ArrayList();

        if (articles != null) {
            Type AUTHOR_TYPE = IOAPI.getAPI().getTypeManager().getType(Type.PersonArticleRoleType,
                    "author");
            Type CREATOR_TYPE = IOAPI.getAPI().getTypeManager().getType(Type.PersonArticleRoleType,
                    "creator");
            for (Article article : articles) {
                IORelation[] authors = article.getRoleKeepers(AUTHOR_TYPE);
                IORelation[] creators = article.getRoleKeepers(CREATOR_TYPE);
                // Role membership is read from relations fetched before the lock and the removal,
                // so these checks reflect the article as it was.
                boolean isAuthor = hasRole(p, authors);
                boolean isCreator = hasRole(p, creators);
                ArticleTransaction tmp = null;
                try {
                    tmp = (ArticleTransaction) article.lock();
                    // The person is removed first. A replacement that already holds a role is not
                    // added to it again: with A as author and replacements B and C, where B is
                    // already an author, only C is added.
                    tmp.removeRoleKeeper(p);
                    Iterator r = replacements.iterator();
                    while (r.hasNext()) {
                        Person replacement = (Person) r.next();
                        if (isAuthor) {
                            if (!hasRole(replacement, authors)) {
                                tmp.addRoleKeeper(replacement, AUTHOR_TYPE);
                            }
                        }
                        if (isCreator) {
                            if (!hasRole(replacement, creators)) {
                                tmp.addRoleKeeper(replacement, CREATOR_TYPE);
                            }
                        }
                    }
                    tmp.update();
                } catch (Exception e) {
                    errorArticles.add(new Integer(article.getId()));
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Could not remove author from article " + article.getId() + " "
                                + e);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("StackTrace:", e);
                        }
                    }
                } finally {
                    // The lock is released only when one was obtained and is still held, whether
                    // or not update succeeded. A release failure is only logged and does not count
                    // as an article error.
                    try {
                        if (tmp != null && tmp.isLocked()) {
                            tmp.release();
                        }
                    } catch (IllegalOperationException e) {
                        LOGGER.error("Could not release lock on article " + article.getId(), e);
                    }
                }
            }
        }
        return errorArticles;
    }

    /**
     * Method hasRole
     * @param p the person to look for
     * @param roles the role relations to search
     * @return whether one of the relations points to the person
     */
    private boolean hasRole(Person p, IORelation[] roles) {
        // Matching compares the relation's object id with the person's id; the publication is not
        // compared.
        for (IORelation role : roles) {
            if (role.getRight().getObjectId() == p.getId()) {
                return true;
            }
        }
        return false;
    }

}
