package edu.cmu.casos.sorascs.monitor;

import edu.cmu.casos.sorascs.dao.SessionFactoryUtil;
import edu.cmu.casos.sorascs.util.DateTimeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * MonitorService class is provide attaching and removing Jobs from a Database
 *           meanwhile calling job monitor or service monitor to check job
 *           or analyze collection status.
 *           
 *           There are several sections of methods to
 *           1. calling monitor to check status or restart / cancel a job
 *           2. Switch states of job
 *           3. Insert or update a job to a database
 */
public class MonitorService {

	static Logger log = Logger.getLogger("sorascs.monitor");

	public static void main(String[] args) {
		System.out.println("test monitor service");
		Properties props = new Properties();
		props.setProperty("cid", "1");

		// jobs.get(0) throws IndexOutOfBoundsException when collection 1 has no jobs.
		List<Job> jobs = getJobListByCollection(props);
		System.out.println("finished:" + jobs.get(0));
	}

	/**
	 * getJobList
	 * 
	 * @return
	 * 
	 *         check all jobs in DB
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobList() {
		Session session = SessionFactoryUtil.getSession();
		try {
			// The session is closed before returning. Lazy associations on the returned jobs
			// cannot be loaded afterwards.
			return session.createCriteria(Job.class).list();
		} finally {
			session.close();
		}
	}

	/**
	 * getJobListByUser
	 * 
	 * @param userName
	 * @return
	 * 
	 *         check all jobs in DB by user
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobListByUser(String userName) {
		Session session = SessionFactoryUtil.getSession();
		try {
			List<Job> joblist = session.createCriteria(Job.class)
					.add(Restrictions.eq("user", userName)).list();
			return joblist;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobCollectionListByUser
	 * 
	 * @param userName
	 * @return
	 * 
	 *         check all job collections in DB by user
	 */
	@SuppressWarnings("unchecked")
	public static List<JobCollection> getJobCollectionListByUser(String userName) {
		Session session = SessionFactoryUtil.getSession();
		try {
			List<JobCollection> list = session
					.createCriteria(JobCollection.class)
					.add(Restrictions.eq("user", userName)).list();
			return list;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobIdsByClientId
	 * 
	 * @param clientId
	 * @return
	 * 
	 *         check jobIds in DB by clientId
	 */
	@SuppressWarnings("unchecked")
	public static int[] getJobIdsByClientId(String clientId) {
		Session session = SessionFactoryUtil.getSession();
		try {
			List<Job> joblist = session.createCriteria(Job.class)
					.add(Restrictions.eq("clientId", clientId)).list();
			// Ids are returned in the same order as the query results.
			int len = joblist.size();
			int[] jIds = new int[len];
			for (int i = 0; i < len; i++) {
				jIds[i] = joblist.get(i).getJobId();
			}
			return jIds;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobsByClientId
	 * 
	 * @param clientId
	 * @return
	 * 
	 *         check jobs in DB by clientId
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobsByClientId(String clientId) {
		Session session = SessionFactoryUtil.getSession();
		try {
			List<Job> joblist = session.createCriteria(Job.class)
					.add(Restrictions.eq("clientId", clientId)).list();
			return joblist;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobCollectionListByIds
	 * 
	 * @param collectionIds
	 * @return
	 * 
	 *         check job collections in DB by collectionIds
	 */
	@SuppressWarnings("unchecked")
	public static List<JobCollection> getJobCollectionListByIds(
			int[] collectionIds) {
		Session session = SessionFactoryUtil.getSession();
		try {
			Collection<Integer> values = new LinkedList<Integer>();

			// An empty id array gives an empty IN list. What that yields depends on the database
			// and Hibernate.
			for (int id : collectionIds) {
				values.add(Integer.valueOf(id));
			}

			List<JobCollection> list = session
					.createCriteria(JobCollection.class)
					.add(Restrictions.in("collectionId", values)).list();
			return list;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobListByIds
	 * 
	 * @param jobids
	 * @return
	 * 
	 *         check jobs in DB by jobIds
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobListByIds(int[] jobids) {
		Session session = SessionFactoryUtil.getSession();
		try {
			Collection<Integer> values = new LinkedList<Integer>();

			for (int jobid : jobids) {
				values.add(Integer.valueOf(jobid));
			}

			List<Job> joblist = session.createCriteria(Job.class)
					.add(Restrictions.in("jobId", values)).list();
			return joblist;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobCollectionListByFilter
	 * 
	 * @param props
	 * @return
	 * 
	 *         collect job collection infos by filter
	 */
	@SuppressWarnings("unchecked")
	public static List<JobCollection> getJobCollectionListByFilter(Properties props) {
		Map<String, String> statusMap = new HashMap<String, String>();
		statusMap.put("submitted", "submitted");
		statusMap.put("restarted", "restarted");
		statusMap.put("canceled", "canceled");
		statusMap.put("completed", "completed");
		statusMap.put("cancel failed", "cancel failed");
		statusMap.put("restart failed", "restart failed");

		// The "(1=1)" restriction is always true. It gives the filters below something to AND
		// onto, so an empty Properties returns every collection.
		Criterion r = Restrictions.sqlRestriction("(1=1)");

		if (props.get("user") != null) {
			r = Restrictions.and(r, Restrictions.eq("user",
					props.getProperty("user")));
		}

		if (props.get("name") != null) {
			// ilike is case-insensitive. It matches the given value as a pattern, so callers
			// supply any % wildcards themselves.
			r = Restrictions.and(r, Restrictions.ilike("name",
					props.getProperty("name")));
		}

		// A value of "All" in any letter case turns this filter off.
		if ((props.get("category") != null)
				&& !props.get("category").toString()
						.equalsIgnoreCase("All")) {
			r = Restrictions.and(r,
					Restrictions.eq("category", props.getProperty("category")));
		}

		if ((props.get("service") != null)
				&& !props.get("service").toString()
						.equalsIgnoreCase("All")) {
			r = Restrictions.and(r,
					Restrictions.eq("serviceName", props.getProperty("service")));
		}

		if ((props.get("status") != null)
				&& !props.get("status").toString()
						.equalsIgnoreCase("All")) {
			// Only the exact lowercase names in statusMap are matched on the status column. Any
			// other value, such as paused or resumed, falls back to selecting collections that are
			// not complete.
			if (statusMap.get(props.get("status").toString()) != null) {
				r = Restrictions.and(r,
						Restrictions.eq("status", props.getProperty("status")));
			} else {
				// paused, resumed
				r = Restrictions.and(r,
						Restrictions.eq("isComplete", Boolean.valueOf(false)));
			}
		}

		// start and stop must be in yyyy-MM-dd HH:mm:ss form. The range is inclusive at both ends:
		// start >= given start and stop <= given stop.
		if (props.get("start") != null) {
			r = Restrictions.and(
					r,
					Restrictions.ge("start", DateTimeUtils.getTimeStamp(
							props.getProperty("start"), "yyyy-MM-dd HH:mm:ss")));
		}

		if (props.get("stop") != null) {
			r = Restrictions.and(
					r,
					Restrictions.le("stop", DateTimeUtils.getTimeStamp(
							props.getProperty("stop"), "yyyy-MM-dd HH:mm:ss")));
		}

		Session session = SessionFactoryUtil.getSession();
		try {
			List<JobCollection> list = session
					.createCriteria(JobCollection.class).add(r)
					.list();
			return list;
		} finally {
			session.close();
		}
	}

	/**
	 * getJobListByFilter
	 * 
	 * @param props
	 * @return
	 * 
	 *         collect job infos by filter
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobListByFilter(Properties props) {
		Map<String, String> statusMap = new HashMap<String, String>();
		statusMap.put("submitted", "submitted");
		statusMap.put("restarted", "restarted");
		statusMap.put("canceled", "canceled");
		statusMap.put("completed", "completed");
		statusMap.put("cancel failed", "cancel failed");
		statusMap.put("restart failed", "restart failed");

		// Same filter rules as getJobCollectionListByFilter, applied to Job rows.
		Criterion r = Restrictions.sqlRestriction("(1=1)");

		if (props.get("user") != null) {
			r = Restrictions.and(r, Restrictions.eq("user",
					props.getProperty("user")));
		}

		if (props.get("name") != null) {
			r = Restrictions.and(r, Restrictions.ilike("name",
					props.getProperty("name")));
		}

		if ((props.get("category") != null)
				&& !props.get("category").toString()
						.equalsIgnoreCase("All")) {
			r = Restrictions.and(r,
					Restrictions.eq("category", props.getProperty("category")));
		}

		if ((props.get("service") != null)
				&& !props.get("service").toString()
						.equalsIgnoreCase("All")) {
			r = Restrictions.and(r,
					Restrictions.eq("serviceName", props.getProperty("service")));
		}

		if ((props.get("status") != null)
				&& !props.get("status").toString()
						.equalsIgnoreCase("All")) {
			// Non-listed statuses, such as paused or resumed, select incomplete jobs instead of
			// matching the status text.
			if (statusMap.get(props.get("status").toString()) != null) {
				r = Restrictions.and(r,
						Restrictions.eq("status", props.getProperty("status")));
			} else {
				// paused, resumed
				r = Restrictions.and(r,
						Restrictions.eq("isComplete", Boolean.valueOf(false)));
			}
		}

		if (props.get("start") != null) {
			r = Restrictions.and(
					r,
					Restrictions.ge("start", DateTimeUtils.getTimeStamp(
							props.getProperty("start"), "yyyy-MM-dd HH:mm:ss")));
		}

		if (props.get("stop") != null) {
			r = Restrictions.and(
					r,
					Restrictions.le("stop", DateTimeUtils.getTimeStamp(
							props.getProperty("stop"), "yyyy-MM-dd HH:mm:ss")));
		}

		Session session = SessionFactoryUtil.getSession();
		try {
			List<Job> joblist = session.createCriteria(Job.class).add(r)
					.list();
			return joblist;
		} finally {
			session.close();
		}

	}

	/**
	 * getJobListByCollection
	 * 
	 * @param props
	 * @return
	 * 
	 *         collect job infos by collection
	 */
	@SuppressWarnings("unchecked")
	public static List<Job> getJobListByCollection(Properties props) {
		// statusMap is filled but not read in this method. Status, category and service are not
		// filters here.
		Map<String, String> statusMap = new HashMap<String, String>();
		statusMap.put("submitted", "submitted");
		statusMap.put("restarted", "restarted");
		statusMap.put("canceled", "canceled");
		statusMap.put("completed", "completed");
		statusMap.put("cancel failed", "cancel failed");
		statusMap.put("restart failed", "restart failed");

		Session session = SessionFactoryUtil.getSession();

		Criterion r = Restrictions.sqlRestriction("(1=1)");

		if (props.get("user") != null) {
			r = Restrictions.and(r, Restrictions.eq("user",
					props.getProperty("user")));
		}

		// cid must parse as an int, otherwise NumberFormatException is thrown. The session opened
		// above stays open in that case, because it is only closed in the try block below.
		if (props.get("cid") != null) {
			r = Restrictions
					.and(r,
							Restrictions.eq(
									"collectionId",
									Integer.parseInt(props.getProperty("cid"))));
		}

		if (props.get("name") != null) {
			r = Restrictions.and(r, Restrictions.ilike("name",
					props.getProperty("name")));
		}

		if (props.get("start") != null) {
			r = Restrictions.and(
					r,
					Restrictions.ge("start", DateTimeUtils.getTimeStamp(
							props.getProperty("start"), "yyyy-MM-dd HH:mm:ss")));
		}

		if (props.get("stop") != null) {
			r = Restrictions.and(
					r,
					Restrictions.le("stop", DateTimeUtils.getTimeStamp(
							props.getProperty("stop"), "yyyy-MM-dd HH:mm:ss")));
		}

		try {
			List<Job> list = session.createCriteria(Job.class).add(r)
					.list();
			return list;
		} finally {
			session.close();
		}
	}

	/**
	 * removeJobCollection
	 * 
	 * @param cids
	 * @return
	 * 
	 *         remove job collections; the jobs that belong to them are not removed.
	 */
	public static boolean removeJobCollection(int[] cids) {
		Collection<Integer> values = new LinkedList<Integer>();

		for (int id : cids) {
			values.add(Integer.valueOf(id));
		}

		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();

		try {
			List<JobCollection> clist = session
					.createCriteria(JobCollection.class)
					.add(Restrictions.in("collectionId", values)).list();
			// Any exception, including one from the query, rolls back and returns false, so no
			// collection is deleted.
			for (JobCollection jc : clist) {
				session.delete(jc);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * removeJob
	 * 
	 * @param jobids
	 * @return
	 * 
	 *         remove job ,and cancel services.
	 */
	public static boolean removeJob(int[] jobids) {
		// cancel job
		cancelJob(jobids);

		Collection<Integer> values = new LinkedList<Integer>();

		for (int jobid : jobids) {
			values.add(Integer.valueOf(jobid));
		}

		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();

		try {
			List<Job> joblist = session.createCriteria(Job.class)
					.add(Restrictions.in("jobId", values)).list();
			for (Job job : joblist) {
				session.delete(job);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * removeJobByUser
	 * 
	 * @param userName
	 * @return
	 * 
	 *         remove all jobs by userName
	 */
	public static boolean removeJobByUser(String userName) {
		// The jobs are loaded in a session that is already closed, and then deleted in a new one.
		List<Job> joblist = getJobListByUser(userName);

		int numberOfJobs = joblist.size();
		// cancelJob is skipped for an empty list. The delete transaction below still runs and
		// commits nothing.
		if (numberOfJobs > 0) {
			int[] jobids = new int[numberOfJobs];
			for (int i = 0; i < numberOfJobs; i++) {
				jobids[i] = (joblist.get(i)).getJobId();
			}
			cancelJob(jobids);
		}

		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();

		try {
			for (Job job : joblist) {
				session.delete(job);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * removeAllJob
	 * 
	 * clear Job table.
	 */
	public static boolean removeAllJob() {
		// Every job is cancelled through its monitor before the table is cleared. One transaction
		// covers all deletes, so a failure keeps every row.
		List<Job> joblist = getJobList();

		int numberOfJobs = joblist.size();
		if (numberOfJobs > 0) {
			int[] jobids = new int[numberOfJobs];
			for (int i = 0; i < numberOfJobs; i++) {
				jobids[i] = (joblist.get(i)).getJobId();
			}
			cancelJob(jobids);
		}

		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();

		try {
			for (Job job : joblist) {
				session.delete(job);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * removeJobsByClientId
	 * 
	 * @param clientId
	 * @return
	 * 
	 *         delete jobs by clientId and cancel services
	 */
	public static boolean removeJobsByClientId(String clientId) {
		// The ids are read before cancelling. After cancelJob the jobs are reloaded, so the delete
		// uses the rows as the monitors updated them.
		int[] jobids = getJobIdsByClientId(clientId);
		cancelJob(jobids);
		List<Job> joblist = getJobListByIds(jobids);
		// delete
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			for (Job job : joblist) {
				session.delete(job);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * insertJob
	 * 
	 * @param joblist
	 * @return
	 * 
	 *         insert one or more jobs into DB
	 */
	public static boolean insertJob(List<Job> joblist) {
		Iterator<Job> itr = joblist.iterator();
		// insert
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			while (itr.hasNext()) {
				// save always inserts. One transaction covers the whole list, so a single failure
				// rolls back all inserts and returns false.
				session.save(itr.next());
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * insertJob
	 * 
	 * @param job
	 * @return
	 * 
	 *         insert one job into DB
	 */
	public static boolean insertJob(Job job) {
		// insert
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			// saveOrUpdate inserts a new job or updates an existing one, so this can also
			// overwrite.
			session.saveOrUpdate(job);
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * updateJob
	 * 
	 * @param joblist
	 * @return
	 * 
	 *         update one or more jobs in DB
	 */

	public static boolean updateJob(List<Job> joblist) {
		// update
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			Iterator<Job> itr = joblist.iterator();
			while (itr.hasNext()) {
				// update expects rows that already exist. One failing job rolls back the whole
				// list.
				session.update(itr.next());
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * updateJob
	 * 
	 * @param job
	 * @return
	 * 
	 *         update one job in DB
	 */
	public static boolean updateJob(Job job) {
		// update
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			session.update(job);
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * updateJobCollection
	 * 
	 * @param clist
	 * @return
	 * 
	 *         update job collections statistic in DB
	 */
	public static boolean updateJobCollection(List<JobCollection> clist) {
		// update
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			// All collections are updated in a single transaction, so it is all or nothing.
			for (JobCollection jc : clist) {
				session.update(jc);
			}
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * saveOrUpdateDBObject
	 * 
	 * @param obj
	 * @return
	 * 
	 *         insert or update an database object , JoB, JobCollection in DB
	 */
	public static boolean saveOrUpdateDBObject(Object obj) {
		// insert or update
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			// Any mapped entity can be passed here. A failure rolls back and returns false instead
			// of throwing.
			session.saveOrUpdate(obj);
			tx.commit();
			return true;
		} catch (Exception e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	/**
	 * Following functions contains folowing submodule:
	 * 1. restartJob, call corresponding class in services to resubmit jobs<br/>
	 * 2. cancelJob, call corresponding class in services to cancel jobs<br/>
	 * 3. checkStatus, call corresponding class in services to check jobs<br/>
	 * 4. dynamicalCall, calls only if jobids > 0 <br/>
	 */

	/**
	 * pauseJob
	 * 
	 * @param jobids
	 * 
	 *            Call pauseJob(List) on the monitor class of the jobs to pause them
	 */
	public static void pauseJob(int[] jobids) {
		dynamicalCall(jobids, "pauseJob");
	}

	/**
	 * resumeJob
	 * 
	 * @param jobids
	 * 
	 *            Call resumeJob(List) on the monitor class of the jobs to resume them
	 */
	public static void resumeJob(int[] jobids) {
		dynamicalCall(jobids, "resumeJob");
	}

	/**
	 * restartJob
	 * 
	 * @param jobids
	 * 
	 *            Call restartJob(List) on the monitor class of the jobs to resubmit them
	 */
	public static void restartJob(int[] jobids) {
		dynamicalCall(jobids, "restartJob");
	}

	public static void cancelJob(int[] jobids) {
		dynamicalCall(jobids, "cancelJob");
	}

	public static void checkStatus(int[] jobids) {
		dynamicalCall(jobids, "checkStatus");
	}

	/**
	 * Does nothing for an empty array. Jobs are grouped by their monitorClass, and that class is
	 * loaded by name. It must have a public no-arg constructor and a public method with the given
	 * name taking one List. A new instance is created for every group. When the method returns a
	 * List, those jobs are written back through updateJob. Reflection failures are only printed,
	 * so a failing group does not stop the other groups from running.
	 */
	public static void dynamicalCall(int[] jobids, String methodName) {
		if (jobids.length > 0) {

			// group the jobs by their monitor class
			HashMap<String, ArrayList<Job>> hMap = categorizeJob(jobids);

			Set<Map.Entry<String, ArrayList<Job>>> set = hMap.entrySet();

			Iterator<Map.Entry<String, ArrayList<Job>>> i = set.iterator();

			while (i.hasNext()) {
				Map.Entry<String, ArrayList<Job>> me = i.next();
				String serviceCall = me.getKey();
				List<Job> joblist = me.getValue();
				try {
					Class clazz = MonitorService.class.getClassLoader().loadClass(
							serviceCall);
					Class[] parameters = new Class[1];
					parameters[0] = List.class;
					Method method = clazz.getMethod(methodName, parameters);
					Object result = method.invoke(clazz.newInstance(),
							new Object[] { joblist });

					if (result instanceof List) {
						// call update
						updateJob((List) result);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * categorizeJob
	 * 
	 * @param jobids
	 * @return
	 * 
	 *         category job by monitorClass
	 */
	public static HashMap<String, ArrayList<Job>> categorizeJob(int[] jobids) {
		// The key is the job's monitorClass string. All jobs that share it go to one call, in the
		// order getJobListByIds returned them. Jobs whose ids are not in the database do not
		// appear in any group.
		HashMap<String, ArrayList<Job>> hMap = new HashMap<String, ArrayList<Job>>();
		List<Job> joblist = getJobListByIds(jobids);
		Iterator<Job> itr = joblist.iterator();
		while (itr.hasNext()) {
			Job theJob = itr.next();
			if (hMap.get(theJob.getMonitorClass()) == null) {
				hMap.put(theJob.getMonitorClass(), new ArrayList<Job>());
			}
			hMap.get(theJob.getMonitorClass()).add(theJob);
		}

		return hMap;
	}

	/**
	 * isDone
	 * 
	 * @param clientId
	 * @return
	 * 
	 *         checkStatus by clientId.
	 */
	public static boolean isDone(String clientId) {
		// checkStatus runs first, so the isComplete flags read below reflect what the monitor
		// classes just wrote back.
		checkStatus(getJobIdsByClientId(clientId));
		int[] jobids = getJobIdsByClientId(clientId);
		if (jobids.length > 0) {
			List<Job> joblist = getJobListByIds(jobids);
			Iterator<Job> itr = joblist.iterator();
			while (itr.hasNext()) {
				if (!itr.next().getIsComplete()) {
					return false;
				}
			}
			return true;
		} else {
			// A clientId with no jobs counts as not done. Callers polling an unknown clientId will
			// never see true.
			return false; // no jobid
		}
	}

	/**
	 * Following methods is for status switch.
	 */

	public static Job setRestart(Job theJob, String checkId) {
		theJob.setSubmit(DateTimeUtils.getNowTimeStamp());
		theJob.setCheckId(checkId);
		theJob.setStart(null);
		theJob.setStop(null);
		theJob.setStatus("restarted");
		theJob.setIsComplete(false);

		return theJob;
	}

	public static Job setCancel(Job theJob) {
		// A cancel sets the stop time to now and marks the job complete, so isDone treats
		// cancelled jobs as finished.
		theJob.setStop(DateTimeUtils.getNowTimeStamp());
		theJob.setStatus("canceled");
		theJob.setIsComplete(true);

		return theJob;
	}

	/**
	 * The stop time is left unchanged, unlike setCancel.
	 */
	public static Job setComplete(Job theJob) {
		theJob.setStatus("completed");
		theJob.setIsComplete(true);

		return theJob;
	}

	/**
	 * Only the status changes. isComplete is left as it is, which is why the filters find paused
	 * jobs through isComplete = false.
	 */
	public static Job setPause(Job theJob) {
		theJob.setStatus("paused");
		return theJob;
	}

	/**
	 * Only the status changes. isComplete is left as it is.
	 */
	public static Job setResume(Job theJob) {
		theJob.setStatus("resumed");
		return theJob;
	}
}
