/*
 * Bootstraps the application when the servlet container initializes this servlet. It loads server
 * properties from the file named by the propfile init parameter, probes the database with a lookup
 * of the User entity definition, then hands off to initDB, which loads entity definitions, seeds
 * initial data into an empty user table and starts the scheduler. Progress is published through
 * the static initstatus and errorcode fields. initstatus starts as INIT_SUCCESS and is overwritten
 * by the first failing step, after which the remaining steps are skipped.
 */
package com.obrerio.servlet;

import com.obrerio.community.User;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.entity.builder.BuilderService;
import com.obrerio.sched.Scheduler;
import com.obrerio.service.DataService;
import com.obrerio.util.ServerProps;

import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class Initialize extends HttpServlet {
	public static String DBINIT_FAILED = "DBInitFailed";
	public static String SYSPROPINIT_FAILED = "SysPropertyInitFailed";
	public static String ENTITYLOAD_FAILED = "EntityLoadFailed";
	public static String DBINIT_SUCCESS = "DBInstalled";
	public static String INIT_SUCCESS = "InitSuccess";

	/**
	 * Process-wide outcome of the last init or initDB run; errorcode holds the failing exception's
	 * message and is left untouched on success.
	 */
	public static String initstatus;
	public static String errorcode;
	private static Scheduler scheduler;

	public String getServletInfo() {
		return super.getServletInfo();
	}

	public void init(ServletConfig config) throws ServletException {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>Entered Initialize");
		super.init(config);

		ServletContext sc = config.getServletContext();
		String webroot = sc.getRealPath("/");
		String param = this.getInitParameter("propfile");
		System.out
				.println(">>>>>>>>>>>>>>>>>>>>>>>>Entered Initialize, param="
						+ param + " path=" + webroot);
		ServerProps props = null;

		initstatus = INIT_SUCCESS;

		try {
			/** read system properties into memory */
			props = new ServerProps(param, webroot);
		} catch (Exception x) {
			System.out.println("Error in initialization");
			initstatus = SYSPROPINIT_FAILED;
			errorcode = x.getMessage();
			x.printStackTrace();
			return;
		}

		/**
		 * test if database is in place
		 */
		try {
			// A failed lookup here marks DBINIT_FAILED and returns before initDB, so no
			// definitions are loaded and the scheduler is not started.
			EntityDir entityDir = new EntityDir();
			entityDir.find(new Criteria("name", "User"), null);
		} catch (Exception x) {
			System.out.println("Error in initialization");
			initstatus = DBINIT_FAILED;
			x.printStackTrace();
			errorcode = x.getMessage();
			return;
		}

		initDB(props, false);
	}

	public static void initDB(ServerProps props, boolean install) {
		try {
			String entitydefs = props
					.getString("entity.definition");
			// Entity classes are built from the XML only on an explicit install with a non-empty
			// definition path; the startup path in init passes install=false and only loads the
			// definitions.
			if (install && entitydefs != null && entitydefs.length() > 0) {
				System.out.println("Loading entity definitions:" + entitydefs);
				BuilderService.loadClassFromXml(entitydefs, null);
			}

			System.out
					.println("************************************Loading entity definitions:"
							+ entitydefs);

			GenericEntity.loadEntityDefinition(entitydefs, null);
			User user = new User();
			Vector users = user.find(null, null);

			/** load initialization data */
			if (users.size() == 0) {
				System.out.println("Initializing users");
				ServerProps sparam = ServerProps.getDefaultInstance();
				String xmlPath = sparam.getString("entity.in.uri");

				DataService.loadDataFromXml(xmlPath + "/EntityData.xml");
			}
			if (install)
				initstatus = DBINIT_SUCCESS;
			// Kept last inside the try, so any earlier exception sets ENTITYLOAD_FAILED and leaves
			// the scheduler unstarted.
			startScheduler();

		} catch (Exception x) {
			System.out.println("Error in initialization");
			initstatus = ENTITYLOAD_FAILED;
			errorcode = x.getMessage();
			x.printStackTrace();
		}
	}

	/** Starts the scheduler once per process. */
	public static synchronized void startScheduler() {
		if (scheduler == null) {
			scheduler = new Scheduler();
			scheduler.start();
		}
	}

}
