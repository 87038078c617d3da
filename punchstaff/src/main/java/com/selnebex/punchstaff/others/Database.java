/*
 * Sets up the plugin's player table behind the Data interface, with three backends built from the
 * plugin config: SQLite and direct MySQL each reuse one cached Connection, and HikariCP keeps a
 * pool. Each constructor reads the table name and then calls firstConnection, which reads the
 * other settings, builds the connection target and runs CREATE TABLE IF NOT EXISTS, so a backend
 * is ready to use once it is constructed. The static block runs once when the class loads and
 * picks a MySQL DataSource class name; only HikariCP reads it. The backends are non-static inner
 * classes, so each one needs an enclosing Database instance to be created.
 */
package com.selnebex.punchstaff.others;

import com.selnebex.punchstaff.PunchStaff;
import com.selnebex.punchstaff.utils.AlonsoUtils;
import com.selnebex.punchstaff.utils.LocalUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;

public class Database {
	
	/**
	 * Column definitions placed as-is inside the parentheses of the CREATE TABLE statement.
	 * VARCHAR(36) fits a UUID in its hyphenated text form (32 hex digits plus 4 hyphens),
	 * punch_status starts at 1, and both timestamps start at 0.
	 */
	public static String SQLITE_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,punch_status INTEGER DEFAULT 1,last_punch BIGINT DEFAULT 0,last_punched BIGINT DEFAULT 0";
	public static String MYSQL_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,punch_status INTEGER DEFAULT 1,last_punch BIGINT DEFAULT 0,last_punched BIGINT DEFAULT 0";
	/**
	 * Stays null when neither class below can be loaded; HikariCP then sets no data source class
	 * name unless the config names one.
	 */
	public static String defaultDriver = null;
	
	static {
		// The older connector package is tried first and the cj package second, and the first that
		// loads wins. Catching Throwable lets a missing class or a linkage error fall through to
		// the next try.
		try {
			Class.forName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
			defaultDriver = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
			LocalUtils.logp("[HikariCP] Using "+defaultDriver+" for source class name..");
		}catch(Throwable t) {
			try {
				Class.forName("com.mysql.cj.jdbc.MysqlDataSource");
				defaultDriver = "com.mysql.cj.jdbc.MysqlDataSource";
				LocalUtils.logp("[HikariCP] Using "+defaultDriver+" for source class name..");
			}catch(Throwable ignored) {
				LocalUtils.logp("[HikariCP] Couldn't find exact path for 'MysqlDataSource'. HikariCP (if enabled) won't specify source class name..");
				LocalUtils.logp("[HikariCP] MySQL might NOT work if selected. Please modify 'Database.HikariCP.Custom-source-class-name' to the available one.");
				LocalUtils.logp("[HikariCP] For more information about Source class names go to https://plugins.example/HikariCP-cn");
				LocalUtils.logp("[HikariCP] If you have issues with MySQL please join our server on https://plugins.example/discord");
			}
		}
	}
	
	/**
	 * Common contract for the backends. getConnection returns null instead of throwing when SQLite
	 * or MySQL fail to connect; callers handle the NullPointerException that follows as an error.
	 */
	public interface Data {
		Connection getConnection(boolean log) throws SQLException;
		String getTable();
		void closeConnection(boolean log);
		void firstConnection();
	}
	
	public class SQLite implements Data {
		private PunchStaff plugin;
		private Connection connection;
		private String database;
		private String table;
		private String url;
		private String query;
		/**
		 * Appended straight after the database file name in the JDBC URL, so it must carry its own
		 * separator; an unset key gives "".
		 */
		private String additionalQuery;
		
		public SQLite(PunchStaff plugin) {
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = SQLITE_PLAYERS_QUERY;
			this.additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url", "");
			// Opens the connection and creates the table, so table and additionalQuery must
			// already be set by this point.
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			try {
				// Opens lazily and then hands every caller the same cached Connection. A caller
				// that closes it only makes the next call open a new one.
				if(connection == null || connection.isClosed()) {
					// Loads the SQLite driver class so that DriverManager can resolve the
					// jdbc:sqlite URL.
					Class.forName("org.sqlite.JDBC");
					if(log) LocalUtils.log(String.format("[SQLite] Connecting to database '%s'!", database));
					connection = DriverManager.getConnection(url);
					DatabaseMetaData meta = connection.getMetaData();
					if(log) LocalUtils.log(String.format("[SQLite] Driver available: %s", meta.getDriverName()));
					if(log) LocalUtils.log("[SQLite] Successfully connected to database!");
				}
				return connection;
			}catch(ClassNotFoundException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Drivers for SQLite couldn't be found!",AlonsoUtils.PREFIXC));
				e.printStackTrace();
				// Both failure kinds are logged and turned into null here instead of being
				// rethrown.
				return null;
			}catch(SQLException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Error connecting to database!",AlonsoUtils.PREFIXC));
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public String getTable() {
			return table;
		}

		@Override
		public void closeConnection(boolean log) {
			try {
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				// Logs whether or not a connection was actually open; an error while closing is
				// swallowed.
				if(log) LocalUtils.log("[SQLite] Forcing connection close..");
			}catch(SQLException ignored) {
			}
		}

		@Override
		public void firstConnection() {
			String dataname = plugin.getFiles().getConfig().get().getString("Database.File");
			// Adds the extension only when it is missing, so "players" becomes "players.db" and
			// "players.db" stays as it is.
			this.database = dataname.endsWith(".db") ? dataname : dataname+".db";
			// The url must be set before getConnection runs below. For example, file "players"
			// with an empty extra part gives "jdbc:sqlite:" + data folder + separator +
			// "players.db".
			this.url = "jdbc:sqlite:"+plugin.getDataFolder()+File.separator+database+additionalQuery;
			LocalUtils.logp(String.format("[SQLite] Attempting to create '%s' table..", table));
			// A null connection from getConnection throws NullPointerException, handled as an error.
			try(PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)",table,query))) {
				statement.executeUpdate();
				LocalUtils.logp(String.format("[SQLite] Table '%s' has been created if didn't exist.", table));
			}catch(SQLException | NullPointerException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Error creating '%s' table.",AlonsoUtils.PREFIXC,table));
				e.printStackTrace();
			}
		}
	}
	
	@Deprecated
	public class MySQL implements Data {
		private Connection connection;
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private String additionalQuery;
		private PunchStaff plugin;
		
		public MySQL(PunchStaff plugin) {
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = MYSQL_PLAYERS_QUERY;
			this.additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url", "");
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			try {
				if(connection == null || connection.isClosed()) {
					Class.forName("com.mysql.jdbc.Driver");
					if(log) LocalUtils.logp("[MySQL] Attempting to connect to database..");
					connection = DriverManager.getConnection(String.format("jdbc:mysql://%s:%s/%s%s",host,port,database,additionalQuery), username, password);
					if(log) LocalUtils.logp("[MySQL] Successfully connected to database!");
				}
				return connection;
			}catch(ClassNotFoundException e) {
				LocalUtils.logp(String.format("&c%s[MySQL] Drivers for MySQL couldn't be found!",AlonsoUtils.PREFIXC));
				e.printStackTrace();
				return null;
			}catch(SQLException e) {
				LocalUtils.log(String.format("&c%s[MySQL] Error connecting to database!",AlonsoUtils.PREFIXC));
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public String getTable() {
			return table;
		}

		@Override
		public void closeConnection(boolean log) {
			try {
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				if(log) LocalUtils.logp("[MySQL] Forcing connection close..");
			}catch(SQLException ignored) {
			}
		}

		@Override
		public void firstConnection() {
			// These settings are read again on each call, but they only take effect when
			// getConnection opens a new connection after the cached one has closed.
			this.host = plugin.getFiles().getConfig().get().getString("Database.Host");
			this.port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			this.database = plugin.getFiles().getConfig().get().getString("Database.Database");
			this.username = plugin.getFiles().getConfig().get().getString("Database.Username");
			this.password = plugin.getFiles().getConfig().get().getString("Database.Password");
			LocalUtils.logp(String.format("[MySQL] Attempting to create '%s' table..", table));
			try(PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)",table,query))) {
				statement.executeUpdate();
				LocalUtils.logp(String.format("[MySQL] Table '%s' has been created if didn't exist.", table));
			}catch(SQLException | NullPointerException e) {
				LocalUtils.log(String.format("&c%s[MySQL] Error creating '%s' table.",AlonsoUtils.PREFIXC,table));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pooled backend. Each getConnection borrows a separate connection from the pool, and the
	 * caller has to close it to hand it back.
	 */
	public class HikariCP implements Data {
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private PunchStaff plugin;
		private HikariDataSource dataSource = null;
		
		public HikariCP(PunchStaff plugin) {
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = MYSQL_PLAYERS_QUERY;
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			// The log flag is not used. The pool must already have been built by firstConnection.
			return dataSource.getConnection();
		}

		@Override
		public String getTable() {
			return table;
		}

		@Override
		public void closeConnection(boolean log) {
			// Shuts the whole pool down. Only firstConnection builds a new one.
			if(log) LocalUtils.logp("[MySQL] Forcing connection close..");
			if(dataSource != null && !dataSource.isClosed()) {
				dataSource.close();
			}
		}

		@Override
		public void firstConnection() {
			this.host = plugin.getFiles().getConfig().get().getString("Database.Host");
			this.port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			this.database = plugin.getFiles().getConfig().get().getString("Database.Database");
			this.username = plugin.getFiles().getConfig().get().getString("Database.Username");
			// "ignore" is a marker value: when it is left in place, no password property is passed
			// to the data source.
			this.password = plugin.getFiles().getConfig().get().getString("Database.Password", "ignore");
			HikariConfig hikariConfig = new HikariConfig();
			hikariConfig.setConnectionTestQuery("SELECT 1");
			// Keeps the pool at least one connection wide, so 0 or -5 becomes 1; a missing key
			// gives 15.
			hikariConfig.setMaximumPoolSize(Math.max(1,plugin.getFiles().getConfig().get().getInt("Database.HikariCP.Max-pool-size", 15)));
			
			//MySQL source class name
			String sourceClassName = plugin.getFiles().getConfig().get().getString("Database.HikariCP.Custom-source-class-name", "default");
			// "default" uses the class found by the static block. Any other value is taken as a
			// class name.
			if(sourceClassName.equals("default")) {
				if(defaultDriver != null) {
					hikariConfig.setDataSourceClassName(defaultDriver);
				}
			} else {
				hikariConfig.setDataSourceClassName(sourceClassName);
			}
			
			//DataSource credentials
			hikariConfig.addDataSourceProperty("serverName", host);
			// The port goes in as text, so 3306 becomes "3306".
			hikariConfig.addDataSourceProperty("port", port+"");
			hikariConfig.addDataSourceProperty("databaseName", database);
			hikariConfig.addDataSourceProperty("user", username);
			if(!password.equals("ignore")) hikariConfig.addDataSourceProperty("password", password);
			
			//User defined options for DataSource
			ConfigurationSection sourceClassSection = plugin.getFiles().getConfig().get().getConfigurationSection("Database.HikariCP.Source-properties");
			if(sourceClassSection != null) {
				// getKeys(false) returns only the direct children, and each value is passed
				// through unchanged. These run after the credentials, so a key such as user given
				// here replaces the value added above.
				for(String key : sourceClassSection.getKeys(false)) {
					hikariConfig.addDataSourceProperty(key, sourceClassSection.get(key));
				}
			}
			// Builds and starts the pool from the finished config, so every property has to be set
			// before this line.
			dataSource = new HikariDataSource( hikariConfig );
			
			LocalUtils.logp(String.format("[MySQL] Attempting to create '%s' table..", table));
			// Closing the pooled connection gives it back to the pool.
			try(Connection connection = getConnection(true); PreparedStatement statement = connection.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)",table,query))) {
				statement.executeUpdate();
				LocalUtils.logp(String.format("[MySQL] Table '%s' has been created if didn't exist.", table));
			}catch(SQLException e) {
				LocalUtils.log(String.format("&c%s[MySQL] Error creating '%s' table.",AlonsoUtils.PREFIXC,table));
				e.printStackTrace();
			}
		}
	}
}
