/*
 * Starts a demonstration web application on the loopback address. main builds a MySQL data source
 * from system properties, binds it in Jetty's JNDI under the name the library's config gives,
 * registers and builds the tables, then serves one servlet until the server stops. NoteServlet's
 * POST hands the request to BaseworkUtil, choosing save, update or delete from the act parameter,
 * and commits or rolls back the one connection it took. Its GET gives two SQL statements and the
 * page number to a QueryJack, then prints the rows and the labels the jack builds.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.basework.tools.TableBuilder;
import org.privivex.mine.Label;
import org.privivex.mine.QueryJack;
import org.privivex.mine.QueryJackFactory;
import org.privivex.mine.database.SimpleDataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * A web application that plays the library's caller: Jetty on localhost, the data source under the
 * JNDI name of XSYSTEM_DATASOURCE, and one servlet at /note. Run it from the project's root.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		MysqlDataSource ds = new MysqlDataSource();
		// Each connection setting falls back to a local default when its -D property is absent,
		// the same defaults the test database uses.
		ds.setURL(System.getProperty("db.url", "jdbc:mysql://localhost:3306/basework"));
		ds.setUser(System.getProperty("db.user", "basework"));
		ds.setPassword(System.getProperty("db.password", "basework"));
		// Both JNDI properties must be set before the Resource below is created, since binding
		// goes through an InitialContext built from them.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.eclipse.jetty.jndi");
		new Resource((String) XSystemConfig.config().getProperty(XSystemConfig.XSYSTEM_DATASOURCE), ds);

		// The library's system tables beside the example's own, then every table is built.
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		center.analyze(new File("src/main/resources/xsystem/table/xsystem.table"));
		center.analyzeSupplement();
		new TableBuilder().buildLocalAll();

		Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.getInteger("example.port", 8080)));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addServlet(NoteServlet.class, "/note");
		server.setHandler(context);
		server.start();
		// Prints the port the connector actually holds, which differs from the property when that
		// is 0 and the system picks a port.
		System.out.println("example: http://127.0.0.1:" + server.getURI().getPort() + "/note");
		server.join();
	}

	/** POST act=save|update|delete writes a note, GET lists them a page at a time. */
	public static class NoteServlet extends HttpServlet {

		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain;charset=UTF-8");
			Connection conn = null;
			try {
				conn = SimpleDataSource.getInstance().getConnection();
				// String.valueOf turns a missing act into the text "null", so a POST without act
				// falls through to automaticSave.
				String act = String.valueOf(request.getParameter("act"));
				BaseworkUtil util = new BaseworkUtil();
				Map result = "update".equals(act) ? util.automaticUpdate(request, conn)
						: "delete".equals(act) ? util.automaticDelete(request, conn) : util.automaticSave(request, conn);
				// Commits only after the chosen operation has returned; an exception skips this
				// line and reaches the rollback.
				SimpleDataSource.commitConnection(conn);
				response.getWriter().println(result);
			} catch (Exception ex) {
				SimpleDataSource.rollbackConnection(conn);
				// Reports the wrapped cause when there is one, otherwise the exception itself.
				response.sendError(500, String.valueOf(ex.getCause() == null ? ex : ex.getCause()));
			} finally {
				// Runs on success and failure alike, so closeConnection is called even after
				// sendError.
				SimpleDataSource.closeConnection(conn);
			}
		}

		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain;charset=UTF-8");
			Connection conn = null;
			try {
				conn = SimpleDataSource.getInstance().getConnection();
				QueryJack jack = QueryJackFactory.getInstance().createQueryJack(false);
				jack.setParameter(QueryJackFactory.PAGINATION_SQL1, "SELECT COUNT(*) FROM EX_NOTE");
				jack.setParameter(QueryJackFactory.PAGINATION_SQL2, "SELECT ID, TITLE, BODY FROM EX_NOTE ORDER BY ID");
				jack.setParameter(QueryJackFactory.DATABASE_CONNECTION, conn);
				jack.setParameter(QueryJackFactory.PAGINATION_COUNT, "5");
				// pageNO is passed as the request gives it, which is null when the parameter is
				// absent.
				jack.setParameter(QueryJackFactory.PAGINATION_PAGENO, request.getParameter("pageNO"));
				jack.setParameter(QueryJackFactory.PAGINATION_LINKSTRING, "note");
				List rows = jack.work();
				PrintWriter out = response.getWriter();
				for (int i = 0; i < rows.size(); i++) {
					Map row = (Map) rows.get(i);
					out.println(row.get("PAGINATION_NUMBER") + ". [" + row.get("ID") + "] " + row.get("TITLE") + ": " + row.get("BODY"));
				}
				Label label = jack.getLabel();
				out.println(label.displayLabel());
				out.println("" + label.startLabel() + label.previousLabel() + label.nextLabel() + label.endLabel());
			} catch (Exception ex) {
				// Reads change nothing, so unlike doPost this path has no rollback; it reports the
				// exception itself, not its cause.
				response.sendError(500, String.valueOf(ex));
			} finally {
				SimpleDataSource.closeConnection(conn);
			}
		}
	}
}
