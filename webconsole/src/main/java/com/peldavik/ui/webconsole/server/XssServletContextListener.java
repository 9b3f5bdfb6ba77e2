/*
 * Drops the management interface attribute, which XssuiRemoteServiceServlet.getMgmtInterface
 * reads, from the servlet context on shutdown; startup does nothing.
 */
package com.peldavik.ui.webconsole.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class XssServletContextListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		sce.getServletContext().removeAttribute("PeldavikManagentInterface");
	}

}
