package edu.cmu.casos.wizard;

/**
 * Retrieves container information via JSON queries.
 */
public class ContainerExtractor
{
	/**
	 * Takes no input; the containers list comes from a single query.
	 */
	public static String getTopicInfo()
	{
		String containerOutput = "";

		// base query address
		String baseaddr = "http://services.digg.com/1.0/endpoint";

		// generate query for information and gather JSON response
		String getContainersQuery = baseaddr + "?method=container.getAll";

		containerOutput += DiggExtractor.getJSONResponse(getContainersQuery,
				"CONTAINERS OUTPUT: ");

		return containerOutput;
	}
}
