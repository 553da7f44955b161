/*
 * Serves an article type's icon as raw image bytes for a GET request. The type is looked up by the
 * "articleType" parameter inside the publication stored in the session, and the "size" parameter
 * picks the big or small icon. When the type supplies no icon, a bundled image is read from the
 * servlet context instead. Any exception is logged and leaves the response without a body.
 */
package neo.phoenix.article;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StreamUtil;
import neo.util.StringUtil;
import neo.xredsys.api.Publication;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.TypeManager;

import org.apache.log4j.Category;

public class ArticleTypeIconServlet extends HttpServlet{

	private static Category LOGGER = Category.getInstance(ArticleTypeIconServlet.class);
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		
		String articleType = request.getParameter("articleType");
		String size = request.getParameter("size");
		// A missing or empty size is treated as "small"; any value other than "big" (ignoring
		// case) also ends up on the small branch.
		if (StringUtil.isEmpty(size)){
			size = "small";
		}
		Publication pub = (Publication)request.getSession().getAttribute("drasatia-publication");
		try {
			ArticleType aType = TypeManager.getInstance().getArticleType(pub.getId(),articleType);
			byte[] image = null;
			// This fallback belongs to the big branch; the small branch replaces it before the
			// icon is read.
			String fallBackPath = "/images/qw/article_32_wh.png";
			if (size.equalsIgnoreCase("big")){
				image = aType.getBigIconAsBytes();
			}
			else{
				fallBackPath = "/images/article.gif";
				image = aType.getSmallIconAsBytes();
			}
			
			// Only a null icon triggers the fallback; an empty array is kept and then fails the
			// length check below, so nothing is written.
			if(image == null){
				InputStream in = getServletContext().getResourceAsStream(fallBackPath);
				if (in != null) {
					try {
						image = StreamUtil.readBinary(in);
					}
					finally {
						// Closing in finally releases the resource stream even when reading it
						// throws.
						in.close();
					}
				}
			}
			
			if (image != null && image.length > 0)
			{
				response.setStatus(HttpServletResponse.SC_OK);
				ServletOutputStream out = response.getOutputStream();
				out.write(image);
				out.flush();
				out.close();
			}
		}
		catch (Exception e) {
			// Lookup, session, stream and write failures all land here, so the client gets no
			// image.
			LOGGER.warn("Could not create articleIcon. Turn on debug for more info");
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("More info: ",e);
			}
		}
	}
}
