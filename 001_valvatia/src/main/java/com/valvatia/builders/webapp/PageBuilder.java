package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.HTMLParsingService;
import com.valvatia.services.base.ServiceException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.StringReader;

/**
 * Adds a page built from HTML text. The parsed tree is cached per builder call, keyed by the page
 * text.
 */
public class PageBuilder
    implements WebAppBuilder, IExemplar
{
    private final static String ADD_META_TAG_PROPERTY = "valvatia.page.addMetaTag"; //$NON-NLS-1$
    private static final String CONTENT_TYPE_CODE =
            "text/html; charset=<%= response.getCharacterEncoding() %>"; //$NON-NLS-1$
    
    public void doBuilderCall( GenContext genContext,
                               WebApp webApp,
                               BuilderCall builderCall,
                               BuilderInputs builderInputs )
    {
        String builderName = builderInputs.getString( "Name", null ); //$NON-NLS-1$
        // Name and PageData are both required. If either is missing, a message is added and no
        // page is created.
        if (builderName == null) {
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("PageBuilder.Name_required_2" ) ); //$NON-NLS-1$
            return;
        }
        
        String pageData = builderInputs.getString( "PageData", null ); //$NON-NLS-1$
        if (pageData == null) {
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, 
                                    Messages.getString("PageBuilder.No_page_data_specified_5" ) ); //$NON-NLS-1$
            return;
        }
        
        // Try at design time - clear cache, don't keep a ref to the previous parsed tree
        // at runtime - try to recover the previous tree, only parse it if not cached
        IXml parsedData = null;
        // At design time the cache is cleared so edited HTML is always reparsed. At runtime a tree
        // cached under identical page text is reused.
        if (genContext.isDesignTime())
            builderCall.clearCacheData( null );
        else
            parsedData = builderCall.getCacheData( pageData );
        
        // Parse the page data, if no cached copy available
        if (parsedData == null)
            parsedData = createPage( pageData );
        // If we are going to adjust URLs, clone the parsedData so the cached copy stays untouched
        IXml dataToCache = parsedData;
        // URLs are rewritten only in a clone, so the cached tree keeps its original URLs for the
        // next call.
        if (builderInputs.getBoolean( "AbsoluteURLs", false ) ) { //$NON-NLS-1$ 
            parsedData = parsedData.cloneElement();
            
            String serverURL = ImportedPageBuilder.getServerURL( genContext );
            String contextPath = ImportedPageBuilder.getApplicationContextPath( genContext );
            // Relative URLs are resolved against the server's index.jsp and the application
            // context path.
            String importURL = serverURL + "/index.jsp"; //$NON-NLS-1$
            ContentHelper.convertToAbsoluteURLs( parsedData, importURL, contextPath );
        }
        // Runs before addPage so an existing item with this name is dealt with first.
        if (builderInputs.getBoolean( "RenameExisting", false ) ) //$NON-NLS-1$
            WebAppObjectModifierBuilder.renameIfNecessary( webApp, builderName );
        
        Page page = webApp.addPage( builderName );
        page.getContents().copyContent( parsedData );
        // Caches the unadjusted tree under the raw page text.
        builderCall.setCacheData( pageData, dataToCache );    
    }

    private IXml createPage( String pageData )
    {
        HTMLParsingService hps = new HTMLParsingService();
        TaggedData inputs = new TaggedData( "Inputs" ); //$NON-NLS-1$
        inputs.addChildWithText( "HTMLString", pageData ); //$NON-NLS-1$
        TaggedData td = new TaggedData( "HTMLData" ); //$NON-NLS-1$
        try {
            td = hps.getPage( inputs, td, true );
        } catch( ServiceException e ) {
            // Only the message of the ServiceException is kept.
            throw new RuntimeException( e.getMessage() );
        }
        // Runs before caching, so a cached tree already carries the META tag.
        addEncodingMetaTag( td );
        return td;
    }

    /**
     * Find the head of the document (adding a HEAD tag if necessary)
     * and add a META tag giving the content type, unless one is already there.
     */
    static void addEncodingMetaTag( IXml pageData )
    {
        // The configuration switch can turn this off; the page is then left as parsed.
        if(!BSConfig.getPropertyBoolean(ADD_META_TAG_PROPERTY))
            return;
        if (pageData == null)
            return;

        // Tries upper-case, then lower-case tag names.
        IXml head = pageData.findElement( "//HEAD" ); //$NON-NLS-1$
        if( head == null )
          head = pageData.findElement( "//head" ); //$NON-NLS-1$
        if( head == null ) 
        {
            IXml html = pageData.findElement( "//HTML" ); //$NON-NLS-1$
            if( html == null )
              html = pageData.findElement( "//html" ); //$NON-NLS-1$
            // A document with no HTML element gets no META tag.
            if( html == null )
                return;
            IXml firstChild = html.getFirstChildElement();
            // A new HEAD always becomes the first child of HTML.
            if( firstChild == null ) {
                head = html.addChildElement( "HEAD" ); //$NON-NLS-1$
            } else {
                head = XmlUtil.create( "HEAD" ); //$NON-NLS-1$
                html.insertBefore( head, firstChild );
            }
        } else if( head.getFirstChildElement() != null ) {
            // look and see if we've already got a content-type in the head. Here we have
            // to make sure that we've parsed the current doc "fully", i.e. parsed node contents,
            // regardless of whether we initially parsed partially
            IXml fullyParsedHead = head.cloneElement();
            // The reparse works on a clone, used only for the search, so the page's own HEAD is
            // unchanged.
            reparseNodeFully( fullyParsedHead );
            for (IXml child = fullyParsedHead.getFirstChildElement();
                 child != null;
                 child = child.getNextSiblingElement() ) 
            {
                if (child.getName().equalsIgnoreCase( "META" )) { //$NON-NLS-1$
                    String equiv = child.getAttribute( "http-equiv" ); //$NON-NLS-1$
                    // http-equiv is compared ignoring case, so any existing Content-Type META
                    // stops the insert.
                    if (!StringUtil.isEmpty(equiv) && equiv.equalsIgnoreCase( "content-type" )) //$NON-NLS-1$
                        return;
                }
            }
        }
        IXml metaTag = XmlUtil.create( "META" ); //$NON-NLS-1$
        metaTag.setAttribute( "http-equiv", "Content-Type" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The JSP expression fills in the charset per response at request time.
        metaTag.setAttribute( "content", CONTENT_TYPE_CODE ); //$NON-NLS-1$
        head.addChildElement( metaTag );
    }
    
    // re-parses the node's HTML fully and replaces its children with the result
    public static void reparseNodeFully(IXml node)
        throws ParserException 
    {
        TaggedData tdNode = (TaggedData) node;
        String contents = tdNode.toHTML();

        StringReader reader = new StringReader(contents);

        TaggedData htmlDoc = new TaggedData("htmlDocument");
        FastHTMLParser parser = new FastHTMLParser();
        parser.parseHTML(reader, htmlDoc, true);

        IXml dup = htmlDoc.getFirstChildElement();
        // The node's children are replaced by the content of the first element the parser
        // produced.
        node.removeChildren();
        node.moveContent(dup);
    }
    
    public Object newInstance()
    {
        return new PageBuilder();
    }
}
